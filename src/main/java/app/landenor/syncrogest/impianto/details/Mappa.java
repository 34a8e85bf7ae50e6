/*
 * Shows the plant's location on a Google MapView and offers directions to it. onCreateView wires
 * the two directions controls and calls onLoad, which picks a point either from stored coordinates
 * or by geocoding the address, fills the location label and builds myMarker. setUpMapView creates
 * the MapView once and requests the map asynchronously; later calls only redraw the marker. Once
 * the map has loaded, showMyMarker places the marker and zooms in, or shows a wide default view.
 * The fragment forwards its lifecycle events to the MapView, which needs them to work outside a
 * MapFragment.
 */
package app.landenor.syncrogest.impianto.details;

import android.content.Intent;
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
import app.landenor.syncrogest.impianto.activities.DettaglioImpianto;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.Constants;
import app.landenor.syncrogest.utils.common.MyMarker;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Mappa extends PageFragment implements OnMapReadyCallback{

    private View view;
    private MapView mMapView;
    private GoogleMap mMap;
    private DettaglioImpianto activity;
    private Bundle savedState;
    private MyMarker myMarker;

    //sidebar directions
    ImageView sidebar_directions_btn;
    TextView sidebar_directions_lab;
    TextView impianto_mappa_luogo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        this.view = inflater.inflate(R.layout.fragdett_impianto_mappa, container, false);

        this.activity = (DettaglioImpianto) getActivity();
        // The saved state is kept because setUpMapView runs from onLoad, and onLoad may be called
        // again later from onActivityResult, when this method's argument is no longer available to
        // it.
        this.savedState = savedInstanceState;

        TextView title = view.findViewById(R.id.title);
        if (title != null) {
            if (activity != null && activity.impianto != null && activity.impianto.getImpiantoContatore() > 0) {
                title.setText(getResources().getString(R.string.impianto) + " N. " + activity.impianto.getImpiantoContatore());
            }
        }

        sidebar_directions_btn  = view.findViewById(R.id.sidebar_directions_btn);
        sidebar_directions_lab  = view.findViewById(R.id.sidebar_directions_lab);

        // The button and its label both open directions, and each checks for a host activity
        // first.
        sidebar_directions_btn.setOnClickListener(v -> {
            if(activity != null){
                goToDirection();
            }
        });

        sidebar_directions_lab.setOnClickListener(v -> {
            if(activity != null){
                goToDirection();
            }
        });


        this.impianto_mappa_luogo = view.findViewById(R.id.impianto_mappa_luogo);

        onLoad();

        return view;
    }

    /**
     * When getImpianto_coordinate() is 1 the destination is passed as a "lat,lng" string,
     * otherwise as address plus city. The dialog shown here is dismissed by the callback through
     * runOnUiThread, so dismissal happens on the main thread wherever the callback runs.
     */
    public void goToDirection() {

        LoadingDialog.getLoadingDialog(activity).show();

        if(activity.impianto.getImpianto_coordinate() == 1) {
            activity.openDirectionsDialog(
                    7,
                    R.string.impianto,
                    R.string.indicazioni,
                    0,
                    activity.impianto.getImpiantoLatitudine() + "," + activity.impianto.getImpiantoLongitudine(),
                    null,
                    () -> activity.runOnUiThread(() -> LoadingDialog.getLoadingDialog(activity).dismiss()));

        } else {

            activity.openDirectionsDialog(
                    7,
                    R.string.impianto,
                    R.string.indicazioni,
                    0,
                    activity.impianto.getImpiantoIndirizzo() +" "+ activity.impianto.getImpiantoCitta(),
                    null,
                    () -> activity.runOnUiThread(() -> LoadingDialog.getLoadingDialog(activity).dismiss()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.mMapView != null)
            mMapView.onResume();
    }

    @Override
    public void onPause() {
        if(this.mMapView != null)
            mMapView.onPause();
        super.onPause();
    }

    /**
     * Both references are cleared so that a later onCreateView, which calls onLoad, builds a fresh
     * MapView on the new view instead of reusing the destroyed one.
     */
    @Override
    public void onDestroyView() {
        if(this.mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        mMap = null;
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        if(this.mMapView != null)
            mMapView.onLowMemory();
        super.onLowMemory();
    }

    /**
     * If a MapView already exists and the map is ready, old markers are cleared and the current
     * one redrawn. If the map is not ready yet, nothing is done, because the map-loaded callback
     * set in setUpMap will draw it. Otherwise the view is created and the map requested, with
     * onCreate before getMapAsync.
     */
    private void setUpMapView(Bundle savedInstanceState){

        if(mMapView != null){
            if(mMap != null){
                mMap.clear();
                showMyMarker();
            }
            return;
        }

        mMapView = view.findViewById(R.id.mapView);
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
     * The marker is drawn only from the map-loaded callback, after tiles are ready. The
     * my-location layer is turned on only when both location permissions are granted, since
     * setMyLocationEnabled throws SecurityException without them.
     */
    private void setUpMap(){

        if(mMap != null){

            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.getUiSettings().setZoomControlsEnabled(true);

            mMap.setOnMapLoadedCallback(this::showMyMarker);

            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.setMyLocationEnabled(true);
            }
        }
    }

    /**
     * With no marker the camera goes to Constants.ROME at zoom 5. A marker with a null position
     * draws nothing and leaves the camera unchanged. Otherwise the camera zooms to the marker's
     * own level, or to 17 when it has none.
     */
    private void showMyMarker() {

        if(myMarker != null) {
            MapsInitializer.initialize(activity);
            if(myMarker.getPosition() != null) {

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(myMarker.getPosition())
                        .title(myMarker.getTitle())
                        .snippet(myMarker.getSnippet());

                mMap.addMarker(markerOptions).showInfoWindow();

                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(
                        myMarker.getPosition(), myMarker.getZoomLevel() == null ? 17.0F : myMarker.getZoomLevel().floatValue());
                mMap.animateCamera(center);
            }
        }else{
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(Constants.ROME, 5);
            mMap.animateCamera(center);
        }
    }

    @Override
    public void onLoad() {

        // Any value other than 1 means address mode: the label shows the address, and stored
        // coordinates are preferred over geocoding.
        if(activity.impianto.getImpianto_coordinate() != 1) {
            String indirizzo = null;
            // The address is built only when the city is non-empty. For example, street "Via X"
            // with an empty city leaves indirizzo null, so the label shows R.string.nessuno.
            if (activity.impianto.getImpiantoCitta() != null && activity.impianto.getImpiantoCitta().length() > 0)
                indirizzo = activity.impianto.getImpiantoIndirizzo() + " " + activity.impianto.getImpiantoCitta();

            if (indirizzo != null && !indirizzo.trim().isEmpty())
                impianto_mappa_luogo.setText(indirizzo);
            else
                impianto_mappa_luogo.setText(getString(R.string.nessuno));

            if (activity.impianto.getImpiantoLatitudine() != null && activity.impianto.getImpiantoLongitudine() != null) {

                Float _latitudine = activity.impianto.getImpiantoLatitudine();
                Float _longitudine = activity.impianto.getImpiantoLongitudine();
                LatLng _place = new LatLng(_latitudine, _longitudine);
                myMarker = new MyMarker(_place, null, null, null);
                setUpMapView(savedState);
            } else {
                // Any exception from geocoding leaves myMarker null, so the map falls back to the
                // default wide view.
                try {
                    LatLng _place = AppUtility.fromAddressToLatLng(indirizzo, activity);
                    myMarker = new MyMarker(_place, null, null, null);
                    setUpMapView(savedState);

                } catch (Exception e) {
                    myMarker = null;
                    setUpMapView(savedState);
                }
            }
        } else {

            // Coordinate mode: the label shows latitude and longitude. If either value is missing,
            // the label shows R.string.nessuno and the map gets the default view.
            Float _latitudine = activity.impianto.getImpiantoLatitudine();
            Float _longitudine = activity.impianto.getImpiantoLongitudine();

            if(_latitudine != null && _longitudine != null){
                LatLng _place = new LatLng(_latitudine, _longitudine);
                myMarker = new MyMarker(_place, null, null, null);
                setUpMapView(savedState);

                impianto_mappa_luogo.setText(getString(R.string.latitudine)+": "+_latitudine+" "+getString(R.string.longitudine)+": "+_longitudine);

            } else {
                impianto_mappa_luogo.setText(getString(R.string.nessuno));
                myMarker = null;
                setUpMapView(savedState);
            }
        }
    }

    /**
     * Returning from a started activity re-runs onLoad, which rebuilds the marker and redraws it
     * on the existing map.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onLoad();
    }
}
