/*
 * Shows the intervention's location on a Google MapView and offers a directions button and label.
 * onCreateView binds the views and calls onLoad, which builds a MyMarker from the stored latitude
 * and longitude, or else by geocoding the address, and then creates the MapView. getMapAsync leads
 * to onMapReady and setUpMap, which configure the map and, once it has loaded, place the marker
 * and move the camera to it. The fragment's resume, pause, destroy and low-memory events are
 * forwarded to the MapView once it exists.
 */
package app.landenor.syncrogest.intervento.details;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.MyMarker;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class Mappa extends PageFragment implements OnMapReadyCallback {

    private View view;
    TextView title;
    ImageView sidebar_directions_btn;
    TextView sidebar_directions_lab;
    private DettaglioIntervento activity;
    /**
     * Holds the position, title and snippet for the marker; it stays null when geocoding throws,
     * and the map is then shown without a marker.
     */
    private MyMarker myMarker;

    private MapView mMapView;
    private GoogleMap mMap;
    Marker gMarker;
    /**
     * The saved state from onCreateView is kept so that onLoad can hand it to MapView.onCreate.
     */
    private Bundle bundle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragdett_intervento_mappa, container, false);
        this.activity = (DettaglioIntervento) getActivity();
        bundle = savedInstanceState;
        title = view.findViewById(R.id.title);
        sidebar_directions_btn = view.findViewById(R.id.sidebar_directions_btn);
        sidebar_directions_lab = view.findViewById(R.id.sidebar_directions_lab);

        // The button and its label open the same directions dialog for the intervention address.
        // The loading dialog shown here is dismissed by the callback through runOnUiThread.
        sidebar_directions_btn.setOnClickListener(view -> {
            if (activity != null) {
                LoadingDialog.getLoadingDialog(activity).show();
                activity.openDirectionsDialog(3, R.string.intervento, R.string.indicazioni, 0, DettaglioIntervento.intervento.getInterventoLocalita(), null, () -> activity.runOnUiThread(() -> LoadingDialog.getLoadingDialog(activity).dismiss()));
            }
        });
        sidebar_directions_lab.setOnClickListener(view -> {
            if (activity != null) {
                LoadingDialog.getLoadingDialog(activity).show();
                activity.openDirectionsDialog(3, R.string.intervento, R.string.indicazioni, 0, DettaglioIntervento.intervento.getInterventoLocalita(), null, () -> activity.runOnUiThread(() -> LoadingDialog.getLoadingDialog(activity).dismiss()));
            }
        });

        if (title != null && activity != null && DettaglioIntervento.intervento != null && DettaglioIntervento.intervento.getInterventoContatore() > 0) {
            title.setText(getResources().getString(R.string.intervento) + " N. " + DettaglioIntervento.intervento.getInterventoContatore());
        }
        // onLoad runs after view has been assigned, because setUpMapView looks up the MapView
        // inside it.
        onLoad();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMapView stays null until setUpMapView runs, so each lifecycle forward checks it first.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mMapView != null) {
            // The MapView is destroyed and then nulled so that later lifecycle calls skip it.
            mMapView.onDestroy();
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
        // MapView needs onCreate before getMapAsync; the map then arrives in onMapReady.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        mMapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setUpMap();
    }

    /**
     * inizializza la mappa
     */
    private void setUpMap() {
        if (mMap != null) {
            // The my-location layer is enabled only when both location permissions are already
            // granted; none are requested here.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.setMyLocationEnabled(true);
            }

            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            // The marker is placed only after the map has loaded. Any previous marker is removed
            // first so that a repeated load does not leave duplicates.
            mMap.setOnMapLoadedCallback(() -> {
                if (gMarker != null) {
                    gMarker.remove();
                }

                if (myMarker != null) {

                    MapsInitializer.initialize(activity);

                    // A marker with no position leaves the map at its default camera with no pin.
                    if (myMarker.getPosition() != null) {
                        MarkerOptions markerOptions = new MarkerOptions().position(myMarker.getPosition()).title(myMarker.getTitle()).snippet(myMarker.getSnippet());
                        gMarker = mMap.addMarker(markerOptions);
                        gMarker.showInfoWindow();
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myMarker.getPosition(), 200.0f);
                        mMap.animateCamera(cameraUpdate);
                    }
                }
            });

        }
    }

    @Override
    public void onLoad() {

        String localita = null;
        // An empty address is treated like a missing one and becomes a null snippet.
        if ((DettaglioIntervento.intervento.getInterventoLocalita() != null) && (DettaglioIntervento.intervento.getInterventoLocalita().length() > 0)) {
            localita = DettaglioIntervento.intervento.getInterventoLocalita();
        }
        String title = DettaglioIntervento.intervento.getInterventoAnagraficaRagioneSociale();
        // Stored coordinates are preferred; only when either is missing is the address geocoded.
        // Any exception from geocoding still creates the MapView, but without a marker.
        if (DettaglioIntervento.intervento.getInterventoLatitudine() != null && DettaglioIntervento.intervento.getInterventoLongitudine() != null) {
            Float lat = DettaglioIntervento.intervento.getInterventoLatitudine();
            Float lng = DettaglioIntervento.intervento.getInterventoLongitudine();

            LatLng locationLatLng = new LatLng(lat, lng);
            myMarker = new MyMarker(locationLatLng, title, localita, null);
            setUpMapView(bundle);

        } else {
            try {
                LatLng locationLatLng = AppUtility.fromAddressToLatLng(localita, activity);
                myMarker = new MyMarker(locationLatLng, title, localita, null);
                setUpMapView(bundle);
            } catch (Exception e) {
                myMarker = null;
                setUpMapView(bundle);
            }

        }
    }
}
