/*
 * Shows a contact's location on a Google map inside the contact detail activity, and adds a button
 * that opens a directions dialog for that contact. onCreateView inflates the layout, sets the
 * title, wires the button and then calls onLoad. onLoad converts the contact's formatted address
 * into a marker and starts the MapView, whose getMapAsync call leads to onMapReady and setUpMap.
 * The fragment forwards resume, pause, destroy and low-memory events to the MapView, and shares
 * the host activity, marker and map between these steps through fields.
 */
package app.landenor.syncrogest.contatto.details;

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
import app.landenor.syncrogest.contatto.activities.DettaglioContatto;
import app.landenor.syncrogest.entities.interfaces.DirectionListener;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.MyMarker;
import app.landenor.syncrogest.utils.common.ViewUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Mappa extends PageFragment implements OnMapReadyCallback {

    /**
     * Stays null when the address conversion in onLoad throws, and then setUpMap adds no marker.
     */
    private              MyMarker        myMarker;
    private              View            view;

    /**
     * Kept so that onLoad, which runs outside onCreateView's parameters, can hand the same bundle
     * to MapView.onCreate.
     */
    private Bundle savedState;
    ImageView sidebar_directions_btn;
    private DettaglioContatto activity;
    private GoogleMap mMap;
    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_contatto_mappa, container, false);

        activity = (DettaglioContatto) getActivity();

        TextView textView = view.findViewById(R.id.title);
        // The title is set only for a positive counter, so a counter of 42 shows the contatto
        // string followed by " N. 42", while 0 leaves the layout's own text.
        if (textView != null && activity != null && activity.contatto != null && activity.contatto.getContattoContatore() > 0 )
            textView.setText(getResources().getString(R.string.contatto)+" N. "+activity.contatto.getContattoContatore());

        savedState = savedInstanceState;

        sidebar_directions_btn = view.findViewById(R.id.sidebar_directions_btn);
        sidebar_directions_btn.setOnClickListener(v -> {

            if (activity != null) {

                String address = "";

                // Builds "street, city" and adds the comma only when both parts are non-empty, so
                // a city alone gives just the city and empty parts give an empty string.
                if (activity.contatto.getContattoIndirizzo() != null && activity.contatto.getContattoIndirizzo().length() > 0) {
                    address = address + activity.contatto.getContattoIndirizzo();
                }

                if (activity.contatto.getContattoCitta() != null && activity.contatto.getContattoCitta().length() > 0) {
                    if (address.length() > 0)
                        address = address + ", ";

                    address = address + activity.contatto.getContattoCitta();
                }

                // The loading dialog is shown first and is only dismissed from the listener's
                // onCompletion, which posts the dismissal to the UI thread whichever thread calls
                // it.
                LoadingDialog.getLoadingDialog(activity).show();

                activity.openDirectionsDialog(9, R.string.contatto, R.string.indicazioni, 0, address, null,
                        new DirectionListener() {
                            @Override
                            public void onCompletion() {
                                activity.runOnUiThread(() -> {
                                    LoadingDialog.getLoadingDialog(activity).dismiss();
                                });
                            }
                        });
            }

        });

        // Runs after view has been assigned, because setUpMapView looks up the MapView through
        // that field.
        onLoad();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMapView is null until onLoad creates it and again after onDestroyView, hence the checks
        // in every lifecycle forwarder.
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
    public void onDestroyView() {
        if (mMapView != null) {
            mMapView.onDestroy();
            // Cleared so that lifecycle calls arriving after destruction skip the destroyed
            // MapView.
            mMapView = null;
        }
        super.onDestroyView();
    }


    @Override
    public void onLowMemory() {
        if (mMapView != null)
            mMapView.onLowMemory();
        super.onLowMemory();
    }

    private void setUpMapView(Bundle savedInstanceState) {

        mMapView = (MapView) view.findViewById(R.id.mapView);

        // A MapView needs its host to forward lifecycle calls. onCreate must come first, and
        // onResume here starts the map at once instead of waiting for the fragment's next
        // onResume.
        mMapView.onCreate(savedInstanceState);

        mMapView.onResume();

        // Delivers the ready map to onMapReady on this fragment.
        mMapView.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        //aggiunge markers e permessi di visualizzare la propria posizione
        setUpMap();

    }

    private void setUpMap() {
        if (mMap != null) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            //Enabling Zoom Controls
            mMap.getUiSettings().setZoomControlsEnabled(true);

            // The marker is added only after the map has loaded, when both location permissions
            // are granted and a marker with a position exists. Otherwise the map stays without a
            // marker.
            mMap.setOnMapLoadedCallback(() -> {
                if (myMarker != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    MapsInitializer.initialize(activity);

                    if (myMarker.getPosition() != null) {
                        //Creating a marker
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(myMarker.getPosition())
                                .title(myMarker.getTitle())
                                .snippet(myMarker.getSnippet());

                        mMap.addMarker(markerOptions).showInfoWindow();

                        // The map clamps the requested zoom of 200 to its highest supported level,
                        // so the camera moves to the closest view of the marker.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myMarker.getPosition(), 200);
                        mMap.animateCamera(cameraUpdate);
                    }
                }
            });

            // Both permissions are checked before enabling the my-location layer, since
            // setMyLocationEnabled throws a SecurityException without them.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.setMyLocationEnabled(true);
             }
        }
    }

    @Override
    public void onLoad() {
        String address = ViewUtil.formatAddress(activity.contatto.getContattoIndirizzo(), null, null, null, activity.contatto.getContattoCap(), activity.contatto.getContattoCitta(), activity.contatto.getContattoProvinciaSigla(), activity.contatto.getContattoStato());
        // The prefix is optional, so prefix, first name and last name give "prefix first last",
        // and a null prefix gives "first last".
        String name = (activity.contatto.getContattoPrefisso() != null ? activity.contatto.getContattoPrefisso() + " " : "") + activity.contatto.getContattoNome() + " " + activity.contatto.getContattoCognome();

        // Any failure from the address conversion still builds the map, only with myMarker
        // cleared, so the page shows a plain map instead of failing.
        try {
            LatLng latLng = AppUtility.fromAddressToLatLng(address, activity);
            myMarker = new MyMarker(latLng, name, address, null);
            setUpMapView(savedState);
        } catch (Exception e) {
            myMarker = null;
            setUpMapView(savedState);
        }
    }

}
