// Stand-in for Google Play services maps (com.google.android.gms.maps.model): no Play services under Robolectric.
package com.google.android.gms.maps.model;

/** Where the map's camera looks: its target and zoom level. */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
