// Stand-in for Google Play services maps (com.google.android.gms.maps): no Play services under Robolectric.
package com.google.android.gms.maps;

/** Told (on the main thread) when a MapView's GoogleMap can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
