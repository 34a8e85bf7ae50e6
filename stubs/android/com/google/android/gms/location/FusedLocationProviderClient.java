// Stand-in for Google Play services location (com.google.android.gms.location): no Play services under Robolectric.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A location client that hands on to Android's LocationManager: updates are requested from the
 * device's providers (GPS, network and fused when present; without high accuracy GPS is used only
 * when nothing else exists) and each fix is delivered to the callback as a LocationResult on the
 * given looper. The last location is the newest last-known fix of those providers. A run sets the
 * position through the LocationManager (e.g. Robolectric's ShadowLocationManager).
 */
public class FusedLocationProviderClient {

    private static final Map<LocationCallback, android.location.LocationListener> ACTIVE =
            Collections.synchronizedMap(new HashMap<>());

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private List<String> providers(int priority) {
        LocationManager lm = manager();
        List<String> all = lm == null ? Collections.emptyList() : lm.getAllProviders();
        List<String> chosen = new ArrayList<>();
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY && all.contains(LocationManager.GPS_PROVIDER)) {
            chosen.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) chosen.add(LocationManager.NETWORK_PROVIDER);
        if (all.contains(LocationManager.FUSED_PROVIDER)) chosen.add(LocationManager.FUSED_PROVIDER);
        if (chosen.isEmpty() && all.contains(LocationManager.GPS_PROVIDER)) chosen.add(LocationManager.GPS_PROVIDER);
        if (chosen.isEmpty() && all.contains(LocationManager.PASSIVE_PROVIDER)) chosen.add(LocationManager.PASSIVE_PROVIDER);
        return chosen;
    }

    /** The newest last-known fix of the device's providers (null result when there is none). */
    public Task<Location> getLastLocation() {
        LocationManager lm = manager();
        if (lm == null) return Tasks.forResult(null);
        try {
            Location best = null;
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /** Starts delivering fixes to the callback on the looper (replacing an earlier request of the same callback). */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (callback == null) return Tasks.forException(new IllegalArgumentException("callback is null"));
        LocationManager lm = manager();
        if (lm == null) return Tasks.forException(new IllegalStateException("no LocationManager"));
        removeLocationUpdates(callback);
        android.location.LocationListener listener = location ->
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        Looper target = looper != null ? looper : Looper.getMainLooper();
        try {
            for (String provider : providers(request.getPriority())) {
                lm.requestLocationUpdates(provider, request.getIntervalMillis(), 0f, listener, target);
            }
        } catch (SecurityException e) {
            lm.removeUpdates(listener);
            return Tasks.forException(e);
        }
        ACTIVE.put(callback, listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener = ACTIVE.remove(callback);
        LocationManager lm = manager();
        if (listener != null && lm != null) lm.removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
