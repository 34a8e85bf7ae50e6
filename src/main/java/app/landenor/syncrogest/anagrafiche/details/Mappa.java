/*
 * Shows the sedi of the current anagrafica as markers on a Google map and offers a button that
 * opens a directions dialog. onCreateView inflates the layout, sets the title, wires the button
 * and calls onLoad, which fetches the sedi from the web service. Both the response and the failure
 * callbacks end in setData, which turns the list into MyMarker objects and then either creates the
 * MapView or, when the same MapView already exists and the map is ready, clears it and redraws it.
 * onMapReady stores the GoogleMap and calls setUpMap, which registers a map-loaded callback that
 * adds the markers and fits the camera to them.
 */
package app.landenor.syncrogest.anagrafiche.details;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.anagrafiche.activities.DettaglioAnagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Sede;
import app.landenor.syncrogest.entities.interfaces.DirectionListener;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MyMarker;
import app.landenor.syncrogest.utils.common.ViewUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mappa extends PageFragment implements OnMapReadyCallback {
    private View view;
    /**
     * Kept so that setData, which runs later from the web-service callback, can pass the original
     * saved instance state to MapView.onCreate.
     */
    private Bundle savedState;
    TextView title;
    ImageView sidebar_directions_btn;

    private DettaglioAnagrafica activity;
    /**
     * Set to a new list at the start of every onResponse and left untouched by onFail, so after a
     * failed reload it still holds the previous result, or null if no response has arrived yet.
     */
    ArrayList<Sede> sedi;

    private MapView mMapView;
    private GoogleMap mMap;
    /**
     * Built from sedi in setData and read by the map-loaded callback; it is an empty list when
     * sedi is null.
     */
    private ArrayList<MyMarker> myMarkers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_anagrafica_mappa, container, false);

        activity = ((DettaglioAnagrafica) getActivity());

        title = (TextView) view.findViewById(R.id.title);
        // The title is set only when the activity, its anagrafica and a positive counter are all
        // present; otherwise the layout's own text stays.
        if ((title != null) && (activity != null)) {
            if ((activity.anagrafica != null) && (activity.anagrafica.getAnagraficaContatore() > 0))
                title.setText(getResources().getString(R.string.anagrafica) + " N. " + activity.anagrafica.getAnagraficaContatore());
        }

        savedState = savedInstanceState;

        sidebar_directions_btn = (ImageView) view.findViewById(R.id.sidebar_directions_btn);
        sidebar_directions_btn.setOnClickListener(v -> {
            if (activity != null) {
                // The address is the anagrafica's indirizzo and citta joined by one space; this
                // handler reads activity.anagrafica without the null check used for the title.
                String address = activity.anagrafica.getAnagraficaIndirizzo() + " " + activity.anagrafica.getAnagraficaCitta();

                // The loading dialog stays up until the directions dialog calls onCompletion; the
                // dismissal is posted with runOnUiThread so it runs on the UI thread whichever
                // thread calls back.
                LoadingDialog.getLoadingDialog(activity).show();

                // Passes sedi as currently loaded, which is still null if the first fetch has not
                // answered yet.
                activity.openDirectionsDialog(5, R.string.cliente, R.string.indicazioni, R.string.seleziona_sede_anagrafica, address, sedi, new DirectionListener() {
                    @Override
                    public void onCompletion() {
                        activity.runOnUiThread(() -> LoadingDialog.getLoadingDialog(activity).dismiss());
                    }
                });
            }
        });

        // Every view creation starts a new fetch, and the map is only built once that fetch
        // answers.
        onLoad();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMapView is created only in setData after data arrives, so until then lifecycle
        // forwarding is skipped.
        if (mMapView != null)
            mMapView.onResume();
    }

    @Override
    public void onPause() {
        if (mMapView != null)
            mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mMapView != null)
            mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (mMapView != null)
            mMapView.onLowMemory();
        super.onLowMemory();
    }

    /**
     * Makes one marker per sede, in list order, titled with the tipologia description and with the
     * formatted address as snippet; null input gives an empty list. Each sede needs non-null
     * coordinates, because the Float values are unboxed into LatLng.
     */
    private ArrayList<MyMarker> createMarkers(ArrayList<Sede> sedi) {
        ArrayList<MyMarker> ar = new ArrayList<>();

        if (sedi != null) {
            for (int i = 0; i < sedi.size(); i++) {
                Sede sede = sedi.get(i);

                Float lat = sede.getSedeLatitudine();
                Float lon = sede.getSedeLongitudine();
                String title = sede.getSedeTipologiaDescrizione();

                String address = ViewUtil.formatAddress(
                        sede.getSedeIndirizzo(),
                        sede.getSede_scala(),
                        sede.getSede_piano(),
                        sede.getSede_interno(),
                        sede.getSedeCap(),
                        sede.getSedeCitta(),
                        sede.getSedeProvinciaSigla(),
                        sede.getSedeStato());

                MyMarker marker = new MyMarker(new LatLng(lat, lon), title, address, null);

                ar.add(marker);
            }
        }

        return ar;
    }

    private void setUpMapView(Bundle savedInstanceState) {
        // A reload through onActivityResult finds the same MapView in the current view and only
        // redraws. A newly inflated view returns a different instance, so a fresh MapView is
        // created and initialised.
        if (mMapView != null && mMapView == view.findViewById(R.id.mapView)) {
            // Same MapView already created: drop the old markers and place the new ones.
            if (mMap != null) {
                // If mMap is still null because getMapAsync has not answered, nothing is done
                // here; onMapReady will call setUpMap later and read the updated myMarkers then.
                mMap.clear();
                setUpMap();
            }
            return;
        }
        mMapView = view.findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        // The fragment's own onResume may already have run while mMapView was null, so the view is
        // resumed here by hand.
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
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.getUiSettings().setZoomControlsEnabled(true);

            mMap.setOnMapLoadedCallback(() -> {
                if (myMarkers != null && myMarkers.size() > 0) {
                    try {
                        // Markers are placed only once the map has loaded. Any exception in this
                        // block is caught and ignored, leaving the markers added so far and the
                        // camera unchanged.
                        MapsInitializer.initialize(activity);

                        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();

                        for (int i = 0; i < myMarkers.size(); i++) {
                            MyMarker marker = myMarkers.get(i);

                            if (marker.getPosition() != null) {
                                MarkerOptions markerOptions = new MarkerOptions()
                                        .position(marker.getPosition())
                                        .title(marker.getTitle())
                                        .snippet(marker.getSnippet());

                                Marker m = mMap.addMarker(markerOptions);
                                // The info window opens for index 0 only, so if the first sede has
                                // no position, no info window is shown.
                                if (i == 0) {
                                    m.showInfoWindow();
                                }

                                boundsBuilder.include(marker.getPosition());
                            }
                        }

                        // The camera fits a box around every included position with 200 pixels of
                        // padding; with one marker the box is a single point.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 200);
                        mMap.animateCamera(cu);
                    } catch (Exception e) {
                    }
                }
            });

            // The my-location layer is turned on only when both coarse and fine location are
            // already granted; no permission is requested here.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.setMyLocationEnabled(true);
            }
        }
    }

    @Override
    public void onLoad() {
        // The sedi are fetched by the anagrafica id as a string. Both callbacks dismiss the dialog
        // and call setData, so the map is refreshed even on error.
        LoadingDialog.getLoadingDialog(activity).show();
        WsClienti.getSedi(String.valueOf(activity.anagrafica.getAnagraficaId()), new ApiCallback() {
            @Override
            public void onResponse(int httpCode, JSONObject response) {
                // Resetting before parsing means any error on this path leaves an empty list, and
                // setData then draws no markers.
                sedi = new ArrayList<>();
                LoadingDialog.getLoadingDialog(activity).dismiss();

                if (httpCode == 200) {
                    try {
                        // A status_code of 1 means success; any other code is handed to
                        // Ws.checkWsStatusCode together with the message, which is null when
                        // absent.
                        int statusCode = response.getInt("status_code");

                        String message;
                        try {
                            message = response.getString("message");
                        } catch (JSONException json) {
                            message = null;
                            json.printStackTrace();
                        }

                        if(statusCode == 1) {
                            // A missing "data" object throws and shows the toast, while a missing
                            // "sedi" array gives null and the loop adds nothing.
                            JSONArray jArray = response.getJSONObject("data").optJSONArray("sedi");
                            for (int i = 0; jArray != null && i < jArray.length(); i++) {
                                JSONObject jsonObject = jArray.getJSONObject(i);
                                // Each sede is appended to the field directly, so a JSON error on
                                // entry 3 leaves entries 0 to 2 in the list.
                                Sede sede = new Sede(new JSONUtil(jsonObject));

                                sedi.add(sede);
                            }
                        }else {
                            Ws.checkWsStatusCode(statusCode, message);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();

                setData();
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();

                // An error code of 999 shows no toast; every other code shows the generic error.
                if (error.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();

                // sedi is not reset here, so the markers are rebuilt from the previous list.
                setData();
            }
        });
    }

    public void setData() {
        myMarkers = createMarkers(sedi);
        setUpMapView(savedState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any activity result reloads the sedi, whatever the request and result codes.
        onLoad();
    }
}
