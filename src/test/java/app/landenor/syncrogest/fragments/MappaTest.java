package app.landenor.syncrogest.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.intervento.details.Mappa;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(shadows = DeviceGeocoder.class)
public class MappaTest extends RecordTest {

    @Test
    public void workOrderMapShowsItsPlaceAndOpensTheRouteFromHere() throws Exception {
        here(45.4655, 9.1867); // at the company's address, Via Roma 1
        DeviceGeocoder.place("Via Roma 1", 45.4654, 9.1866);
        DeviceGeocoder.place("Via Torino 10", 45.4609, 9.185);
        DettaglioIntervento detail = openIntervento(login("admin", "admin123"), "Via Torino 10, Milano");
        tab(detail, Mappa.class);
        MapView map = detail.findViewById(R.id.mapView);
        GoogleMap[] google = new GoogleMap[1];
        map.getMapAsync(m -> google[0] = m);
        waitFor("the marker", () -> google[0] != null && google[0].getMarkers().size() == 1);
        Marker marker = google[0].getMarkers().get(0);
        assertEquals(45.4609, marker.getPosition().latitude, 1e-4);
        assertEquals(9.185, marker.getPosition().longitude, 1e-4);
        assertEquals("Via Torino 10, Milano", marker.getSnippet());
        assertEquals(45.4609, google[0].getCameraPosition().target.latitude, 1e-4);

        click(detail, R.id.sidebar_directions_btn);
        SubSectionActivity directions = next(SubSectionActivity.class);
        assertEquals("Via Roma 1, 20121 Milano (MI)", ((EditText) directions.findViewById(R.id.saddr)).getText().toString());
        assertEquals("Via Torino 10, Milano", ((EditText) directions.findViewById(R.id.daddr)).getText().toString());
        press(directions, BottomBarButton.DIRECTIONS);
        Intent route = started(Intent.ACTION_VIEW);
        assertEquals("http://maps.google.com/maps?saddr=45.4654,9.1866&daddr=45.4609,9.185", route.getDataString());
    }

    /** Grants the location permissions and puts the device at the given place. */
    protected void here(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : List.of(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            Location l = new Location(provider);
            l.setLatitude(latitude);
            l.setLongitude(longitude);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(provider, l);
        }
    }
}
