/*
 * Exercises the map tab of work orders and customers, the route screen and the work-order place
 * picker through the app's own UI. Each test registers places with DeviceGeocoder and, where it
 * matters, fixes the device position with here, so lookups give known coordinates. It then waits
 * on the asynchronous GoogleMap before checking markers, camera and route URLs, and reads the
 * backend store to confirm saved values.
 */
package app.landenor.syncrogest.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.anagrafiche.activities.DettaglioAnagrafica;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.intervento.details.Mappa;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Sends the app's Geocoder calls to DeviceGeocoder's place table.
 */
@Config(shadows = DeviceGeocoder.class)
public class MappaTest extends RecordTest {

    @Test
    public void workOrderMapShowsItsPlaceAndOpensTheRouteFromHere() throws Exception {
        // Together with the two registrations below, this makes the nearest-place lookup from the
        // device resolve to Via Roma 1.
        here(45.4655, 9.1867); // at the company's address, Via Roma 1
        DeviceGeocoder.place("Via Roma 1", 45.4654, 9.1866);
        DeviceGeocoder.place("Via Torino 10", 45.4609, 9.185);
        DettaglioIntervento detail = openIntervento(login("admin", "admin123"), "Via Torino 10, Milano");
        tab(detail, Mappa.class);
        GoogleMap map = map(detail);
        // Markers appear only after asynchronous work, so the test polls rather than asserting at
        // once.
        waitFor("the marker", () -> map.getMarkers().size() == 1);
        Marker marker = map.getMarkers().get(0);
        // The expected position matches the coordinates registered for Via Torino 10.
        assertEquals(45.4609, marker.getPosition().latitude, 1e-4);
        assertEquals(9.185, marker.getPosition().longitude, 1e-4);
        assertEquals("Via Torino 10, Milano", marker.getSnippet());
        assertEquals(45.4609, map.getCameraPosition().target.latitude, 1e-4);

        click(detail, R.id.sidebar_directions_btn);
        SubSectionActivity directions = next(SubSectionActivity.class);
        // The start field shows the full company address, yet the route URL below carries the
        // coordinates registered for Via Roma 1.
        assertEquals("Via Roma 1, 20121 Milano (MI)", ((EditText) directions.findViewById(R.id.saddr)).getText().toString());
        assertEquals("Via Torino 10, Milano", ((EditText) directions.findViewById(R.id.daddr)).getText().toString());
        press(directions, BottomBarButton.DIRECTIONS);
        Intent route = nextAction(Intent.ACTION_VIEW);
        // The URL carries coordinates, not text: saddr is Via Roma 1 at 45.4654,9.1866 and daddr
        // is Via Torino 10 at 45.4609,9.185.
        assertEquals("http://maps.google.com/maps?saddr=45.4654,9.1866&daddr=45.4609,9.185", route.getDataString());
    }

    @Test
    public void customerMapShowsItsSediAndTheRouteLeadsToTheChosenOne() {
        here(45.4655, 9.1867);
        DeviceGeocoder.place("Via Roma 1", 45.4654, 9.1866);
        DeviceGeocoder.place("Via Cassanese 200", 45.49, 9.295);
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_anagrafiche);
        ViewGroup list = menu.findViewById(R.id.lista_anagrafiche);
        waitFor("the customers", () -> texts(list).contains("Bianchi Impianti"));
        tapRow(list, "Bianchi Impianti");
        DettaglioAnagrafica detail = next(DettaglioAnagrafica.class);
        tab(detail, app.landenor.syncrogest.anagrafiche.details.Mappa.class);
        GoogleMap map = map(detail);
        waitFor("a marker per sede", () -> map.getMarkers().size() == 2);
        // Only the part before the first comma is compared, so the snippet's trailing locality
        // does not matter.
        assertEquals("Via Torino 10", map.getMarkers().get(0).getSnippet().split(",")[0]);
        LatLng camera = map.getCameraPosition().target;
        // The camera target must lie strictly inside the box spanned by the two sedi,
        // 45.4609..45.49 by 9.185..9.295.
        assertTrue("the camera frames both sedi", camera.latitude > 45.4609 && camera.latitude < 45.49 && camera.longitude > 9.185 && camera.longitude < 9.295);

        click(detail, R.id.sidebar_directions_btn);
        SubSectionActivity directions = next(SubSectionActivity.class);
        tapRow(directions.findViewById(R.id.anagrafica_sedi), "Via Cassanese 200");
        assertTrue(((EditText) directions.findViewById(R.id.daddr)).getText().toString().startsWith("Via Cassanese 200, "));
        press(directions, BottomBarButton.DIRECTIONS);
        // Widening 45.49f to double prints extra digits rather than 45.49. The expected daddr
        // therefore checks that the route uses the sede's coordinates at float precision, not the
        // geocoded doubles.
        assertEquals("the sede's stored coordinates", "http://maps.google.com/maps?saddr=45.4654,9.1866&daddr=" + (double) 45.49f + "," + (double) 9.295f, nextAction(Intent.ACTION_VIEW).getDataString());
        // Only one activity may start; a second route intent would make this non-null.
        assertNull("one route opens", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void workOrderPlaceIsPickedFromTheCustomersSediAndSaved() {
        // No device position is set here; only the sede the test picks is registered.
        DeviceGeocoder.place("Via Cassanese 200", 45.49, 9.295);
        DettaglioIntervento detail = openIntervento(login("admin", "admin123"), "Via Torino 10, Milano");
        tab(detail, Mappa.class);
        press(detail, BottomBarButton.UPDATE);
        UpdateIntervento update = next(UpdateIntervento.class);
        GoogleMap map = map(update);
        waitFor("the marker", () -> map.getMarkers().size() == 1);
        click(update, R.id.intervento_localita_container);
        SubSectionActivity location = next(SubSectionActivity.class);
        tapRow(location.findViewById(R.id.anagrafica_sedi), "Via Cassanese 200");
        press(location, BottomBarButton.SAVE);
        waitFor("the choice", location::isFinishing);
        // Hands the finished picker's result back to the update screen so it can apply the chosen
        // sede.
        returnResult(location, update);
        String place = ((TextView) update.findViewById(R.id.intervento_localita)).getText().toString();
        assertTrue(place, place.startsWith("Via Cassanese 200, "));
        // The single marker moves to the chosen sede's coordinates.
        assertEquals(45.49, map.getMarkers().get(0).getPosition().latitude, 1e-4);
        assertEquals(9.295, map.getMarkers().get(0).getPosition().longitude, 1e-4);

        press(update, BottomBarButton.SAVE);
        // The poll reads stored on every pass, so it passes only once the save has written into
        // this row object.
        JsonObject stored = backend.store().table("interventi").find(1);
        waitFor("the saved place", () -> place.equals(stored.get("intervento_localita").getAsString()));
        assertEquals(45.49, stored.get("intervento_latitudine").getAsDouble(), 1e-4);
    }

    /**
     * getMapAsync answers through a callback, so a one-slot array lets the lambda hand the map out
     * while waitFor polls for it.
     */
    private GoogleMap map(Activity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    /** Grants the location permissions and puts the device at the given place. */
    protected void here(double latitude, double longitude) {
        // Both permissions are granted so the app's location lookups are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The same fix goes to both providers, so the app gets it whichever provider it asks.
        for (String provider : List.of(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            Location l = new Location(provider);
            l.setLatitude(latitude);
            l.setLongitude(longitude);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(provider, l);
        }
    }
}
