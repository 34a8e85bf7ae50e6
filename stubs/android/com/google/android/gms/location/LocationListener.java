// Stand-in for Google Play services location (com.google.android.gms.location): no Play services under Robolectric.
package com.google.android.gms.location;

import android.location.Location;

/** Receives a new device location. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
