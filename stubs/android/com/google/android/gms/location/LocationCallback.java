// Stand-in for Google Play services location (com.google.android.gms.location): no Play services under Robolectric.
package com.google.android.gms.location;

/** Receives the location updates requested from a FusedLocationProviderClient. */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
