/*
 * Serves as Android's Geocoder inside Robolectric tests, backed by one static table of named
 * places. Tests fill it with place, forward lookups return every place whose text the query
 * contains, and reverse lookups return the single nearest place. The table is static and shared by
 * every Geocoder instance, so places stay registered until Robolectric calls the Resetter after
 * the test.
 */
package app.landenor.syncrogest.fragments;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's geocoding service, which Robolectric's host lacks (its forward lookup never
 * answers): a test names the places it knows; a name containing a known place's text finds it, and
 * coordinates find the nearest known place.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    /**
     * Insertion order is kept, so forward matches come back in registration order. Registering the
     * same text again replaces its coordinates but keeps its first position.
     */
    private static final Map<String, double[]> PLACES = new LinkedHashMap<>();

    public static void place(String text, double latitude, double longitude) {
        PLACES.put(text, new double[]{latitude, longitude});
    }

    /**
     * Robolectric runs this between tests, so places registered by one test do not reach the next.
     */
    @Resetter
    public static void reset() {
        PLACES.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        // Reports geocoding as available, so app code that checks isPresent goes on to look places
        // up.
        return true;
    }

    private static Address address(String text, double[] at) {
        Address a = new Address(Locale.ITALY);
        a.setAddressLine(0, text);
        a.setLatitude(at[0]);
        a.setLongitude(at[1]);
        return a;
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
                                       double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
        List<Address> found = new ArrayList<>();
        PLACES.forEach((text, at) -> {
            // The query must contain the place text, not the reverse: "Via Torino 10, Milano"
            // finds "Via Torino 10". A null name, or a maxResults of zero or less, yields an empty
            // list.
            if (name != null && found.size() < maxResults && name.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                found.add(address(text, at));
            }
        });
        // The listener runs synchronously, before this method returns. The bounding box arguments
        // are never read.
        listener.onGeocode(found);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        String best = null;
        for (Map.Entry<String, double[]> e : PLACES.entrySet()) {
            // The strict comparison keeps the earlier-registered place on ties. Example: from
            // 45.4655, 9.1867, Via Roma 1 lies about 0.00014 away and Via Torino 10 about 0.0049
            // away, so Via Roma 1 wins.
            if (best == null || distance(e.getValue(), latitude, longitude) < distance(PLACES.get(best), latitude, longitude)) best = e.getKey();
        }
        // This returns at most one address whatever maxResults is, and an empty list when the
        // table is empty.
        if (best != null && maxResults > 0) found.add(address(best, PLACES.get(best)));
        return found;
    }

    private static double distance(double[] at, double latitude, double longitude) {
        // Straight-line distance in degrees, used only to rank places.
        return Math.hypot(at[0] - latitude, at[1] - longitude);
    }
}
