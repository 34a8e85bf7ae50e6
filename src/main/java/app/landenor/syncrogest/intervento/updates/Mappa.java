/*
 * Shows and edits the location of the shared intervento (statically imported from
 * UpdateIntervento) on an embedded Google map. onCreateView sets the title and calls onLoad, which
 * builds myMarker from the stored coordinates, or by geocoding the address text, and then sets up
 * the MapView. onMapReady configures the map and, once it has loaded, places a draggable marker.
 * Dragging the marker reverse-geocodes it and writes the address and coordinates back into
 * intervento. Tapping the location row may first fetch the client's sedi into activity.sedi, then
 * opens SubSectionActivity, whose result updates intervento and the marker.
 */
package app.landenor.syncrogest.intervento.updates;

import static app.landenor.syncrogest.intervento.activities.UpdateIntervento.intervento;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Sede;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.MyMarker;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mappa extends PageFragment implements OnMapReadyCallback {

    /**
     * Request code passed to startActivityForResult in openLocationDialog and matched in
     * onActivityResult to recognise the location picker's result.
     */
    private static final int SUBSECTION_LOCATION_REQUEST = 11000;

    private View view;
    /**
     * Kept so that setUpMapView, reached through onLoad, passes the same bundle to
     * MapView.onCreate.
     */
    private Bundle savedState;

    private MapView mMapView;
    private GoogleMap mMap;
    /**
     * myMarker holds the position, title and snippet to draw, and mMarker is the marker actually
     * on the map. The two are updated separately, so they can differ.
     */
    private MyMarker myMarker;
    private Marker mMarker;
private UpdateIntervento activity;
    TextView title;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragupd_intervento_mappa, container, false);
        // The cast means the fragment only works inside UpdateIntervento; any other host activity
        // throws ClassCastException here.
        activity = (UpdateIntervento) getActivity();
        savedState = savedInstanceState;

        /*
         * Fragment title
         */
        title = view.findViewById(R.id.title);
        // The number is shown only for a counter above zero. For example, a counter of 15 gives
        // the intervento string followed by " N. 15".
        if (title != null && activity != null && intervento != null &&  intervento.getInterventoContatore() > 0)
        {
            String interventoTitle = getResources().getString(R.string.intervento)+" N. "+intervento.getInterventoContatore();
            title.setText(interventoTitle);

        }

        onLoad();

        return view;
    }

    @Override
    public void onLoad() {

        // This local title shadows the TextView field of the same name.
        String position, title;

        // An empty address is treated like a missing one, so geocoding and the marker snippet get
        // null rather than "".
        if (intervento.getInterventoLocalita() != null && intervento.getInterventoLocalita().length() > 0)
            position = intervento.getInterventoLocalita();
        else
            position = null;

        title = intervento.getInterventoAnagraficaRagioneSociale();

        initLocationView();

        // Stored coordinates take precedence over geocoding the address, but only when both
        // latitude and longitude are non-null.
        if (intervento.getInterventoLatitudine() != null && intervento.getInterventoLongitudine() != null)
        {
            Float latitude = intervento.getInterventoLatitudine();
            Float longitude = intervento.getInterventoLongitudine();
            LatLng latLng = new LatLng(latitude, longitude);
            myMarker = new MyMarker(latLng, title, position, null);
            setUpMapView(savedState);
        } else {
            try {
                // Any exception from geocoding leaves myMarker null, so the map still opens but
                // without a marker. A returned null LatLng gives a marker whose null position is
                // skipped when drawing.
                LatLng latLng = AppUtility.fromAddressToLatLng(position, activity);
                myMarker = new MyMarker(latLng, title, position, null);
                setUpMapView(savedState);
            } catch (Exception ignored) {
                myMarker = null;
                setUpMapView(savedState);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result carrying this fragment's request code is handled, and data is read
        // without a null check.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == SUBSECTION_LOCATION_REQUEST) {

                String location = data.getStringExtra("address");
                LatLng position = data.getParcelableExtra("latLng");

                // The address is always stored. Coordinates are cleared when the picker returns
                // none, so onLoad will not pair the new address with coordinates from an earlier
                // one.
                intervento.setInterventoLocalita(location);

                if (position != null) {
                    intervento.setInterventoLatitudine((float) position.latitude);
                    intervento.setInterventoLongitudine((float) position.longitude);
                } else {
                    intervento.setInterventoLatitudine(null);
                    intervento.setInterventoLongitudine(null);
                }


                ((TextView) view.findViewById(R.id.intervento_localita)).setText(location);
                String title = intervento.getInterventoAnagraficaRagioneSociale();
                // myMarker is replaced even with a null position. The map marker is only moved
                // here, never added, so it changes only if one was already drawn and a position
                // came back.
                myMarker = new MyMarker(position, title, location, null);
                if (mMarker != null && position != null) {
                    mMarker.setPosition(position);
                    mMarker.setSnippet(location);
                    // Zoom 50 is above any real map zoom level; the Maps API clamps it to the
                    // maximum, so the camera zooms fully in.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myMarker.getPosition(), 50);
                    mMap.animateCamera(cameraUpdate);
                }

                ((ImageView) view.findViewById(R.id.intervento_localita_cancel)).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMapView is null until setUpMapView runs and again after onDestroyView, so each
        // lifecycle forward is guarded.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        // The MapView is paused, destroyed and told of low memory before the matching super call.
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mMapView != null) {
            mMapView.onDestroy();
            // Cleared so that lifecycle callbacks arriving after the view is gone skip the
            // destroyed MapView.
            mMapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
        super.onLowMemory();
    }

    private void setUpMapView(Bundle savedInstanceState) {
        mMapView = view.findViewById(R.id.mapView);
        // MapView needs onCreate before getMapAsync. It is resumed at once because this can run
        // after the fragment's own onResume has already passed.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        mMapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setUpMap();
    }

    private void setUpMap() {
        if (mMap != null) {

            // The my-location layer is enabled only when both location permissions are granted,
            // since setMyLocationEnabled throws SecurityException without them.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.setMyLocationEnabled(true);
            }

            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            UiSettings uiSettings = mMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(true);

            // Move camera on map loaded (call back)
            mMap.setOnMapLoadedCallback(() -> {
                if (mMarker != null)
                    mMarker.remove();
                if (myMarker != null) {
                    MapsInitializer.initialize(activity);
                    LatLng position = myMarker.getPosition();
                    if (position != null) {
                        MarkerOptions markerOpt = new MarkerOptions()
                                .position(myMarker.getPosition())
                                .title(myMarker.getTitle())
                                .snippet(myMarker.getSnippet());

                        mMarker = mMap.addMarker(markerOpt);
                        // Draggable so that onMarkerDragEnd can pick a new location straight from
                        // the map.
                        mMarker.setDraggable(true);
                        // As in onActivityResult, 200 is clamped to the map's maximum zoom.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myMarker.getPosition(), 200);
                        mMap.animateCamera(cameraUpdate);
                    }
                }
            });

            mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {
                }

                @Override
                public void onMarkerDrag(Marker marker) {
                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    // intervento is updated only after reverse geocoding succeeds. If it throws,
                    // or returns null and getAddressLine fails, the toast is shown and intervento
                    // keeps its old values while the marker stays where it was dropped.
                    LatLng position = marker.getPosition();
                    double latitude = position.latitude;
                    double longitude = position.longitude;
                    Address address;
                    try {
                        address = AppUtility.fromLatLngToAddress(latitude, longitude, activity);
                        String newLocation = address.getAddressLine(0);
                        intervento.setInterventoLocalita(newLocation);

                        intervento.setInterventoLatitudine((float) position.latitude);
                        intervento.setInterventoLongitudine((float) position.longitude);

                        ((TextView) view.findViewById(R.id.intervento_localita)).setText(newLocation);

                        String newTitle = intervento.getInterventoAnagraficaRagioneSociale();
                        myMarker = new MyMarker(position, newTitle, newLocation, null);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, R.string.inverse_geocode_failed, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

    }

    /**
     * The cancel icon clears the address and both coordinates and resets the label, but leaves the
     * map marker in place. It starts visible only when an address is already stored.
     */
    private void initLocationView() {

        ImageView cancel = view.findViewById(R.id.intervento_localita_cancel);
        cancel.setOnClickListener(v -> {
            intervento.setInterventoLocalita(null);
            intervento.setInterventoLatitudine(null);
            intervento.setInterventoLongitudine(null);
            ((TextView) view.findViewById(R.id.intervento_localita)).setText(R.string.seleziona);
            v.setVisibility(View.GONE);
        });

        String address = intervento.getInterventoLocalita();
        if (address != null && address.length() > 0) {
            ((TextView) view.findViewById(R.id.intervento_localita)).setText(intervento.getInterventoLocalita());
            cancel.setVisibility(View.VISIBLE);
        }

        ViewGroup llLocation = view.findViewById(R.id.intervento_localita_container);
        llLocation.setOnClickListener(v -> {
            // With a client id above zero, the client's sedi are fetched before the picker opens.
            // Otherwise the picker opens directly with whatever activity.sedi already holds.
            int clienteId = intervento.getInterventoClienteId();
            if (clienteId > 0)
            {
                LoadingDialog.getLoadingDialog(activity).show();
                WsClienti.getSedi(String.valueOf(clienteId), new ApiCallback() {
                    @Override
                    public void onResponse(int code, JSONObject response) {
                        // The loading dialog is dismissed first on both the response and the
                        // failure path, whatever the outcome.
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (code == 200) {

                            try {
                                // A missing status_code throws JSONException and ends in the
                                // generic error toast. A missing message is only logged, leaving
                                // it null.
                                int responseCode = response.getInt("status_code");

                                String message = null;
                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                switch (responseCode) {
                                    // Codes 1 and 20 count as success. Any other code goes to
                                    // Ws.checkWsStatusCode with the message, which may be null.
                                    case 1:
                                    case 20:

                                        ArrayList<Sede> sedi = new ArrayList<>();

                                        // If data is missing or an entry fails to parse, parsing
                                        // stops and the sedi read so far are kept. The picker
                                        // still opens, possibly with an empty list.
                                        try {
                                            JSONObject data = response.getJSONObject("data");

                                            JSONArray sediRes = data.optJSONArray("sedi");

                                            if (sediRes != null) {
                                                for (int sedeIndex = 0; sedeIndex < sediRes.length(); sedeIndex++)
                                                {
                                                    sedi.add(new Sede(new JSONUtil(sediRes.getJSONObject(sedeIndex))));
                                                }
                                            }
                                        } catch (JSONException ignored) {
                                        }

                                        // Stored on the activity so that openLocationDialog, and
                                        // later clicks on a client without an id, pass the same
                                        // list.
                                        activity.sedi = sedi;

                                        openLocationDialog();

                                        break;

                                    default:
                                        Ws.checkWsStatusCode(responseCode, message);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        // Errors with code 999 close the dialog without a toast; every other
                        // failure shows the generic error.
                        if (error.getCode() != 999)
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                openLocationDialog();
            }
        });
    }

    /**
     * Passes the current address, the whole intervento and activity.sedi to SubSectionActivity in
     * location mode. It is started from the parent fragment with SUBSECTION_LOCATION_REQUEST, so
     * this fragment must be nested inside another.
     */
    private void openLocationDialog(){
        String address = intervento.getInterventoLocalita();

        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.intervento);
        intent.putExtra("subtitle_id", R.string.luogo);
        intent.putExtra("info_id", R.string.seleziona_sede_anagrafica);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_LOCATION);
        intent.putExtra("module_id", intervento.getInterventoContatore());
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
        intent.putExtra("address", address);
        intent.putExtra("intervento", intervento);
        intent.putExtra("sedi", activity.sedi);
        getParentFragment().startActivityForResult(intent, SUBSECTION_LOCATION_REQUEST);
    }
}
