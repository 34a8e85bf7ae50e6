// Stand-in for Google Play services maps (com.google.android.gms.maps): no Play services under Robolectric.
package com.google.android.gms.maps;

/** Which on-map controls a MapView draws and answers: zoom buttons and the my-location button. */
public final class UiSettings {

    private final Runnable redraw;
    private boolean zoomControls;
    private boolean myLocationButton = true;

    UiSettings(Runnable redraw) {
        this.redraw = redraw;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
        redraw.run();
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
        redraw.run();
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }
}
