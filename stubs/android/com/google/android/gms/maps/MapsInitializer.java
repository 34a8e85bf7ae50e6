// Stand-in for Google Play services maps (com.google.android.gms.maps): no Play services under Robolectric.
package com.google.android.gms.maps;

import android.content.Context;

/** The stand-in map needs no set-up (no Play services, no map data), so there is nothing to initialize. */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
