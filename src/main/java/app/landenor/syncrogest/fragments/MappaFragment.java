/*
 * Lets the user pick a map position for an Impianto and returns it to the host activity.
 * newInstance packs the labels, a module number and the Impianto. onCreateView builds the header,
 * adds back and save buttons and starts the MapView, and the fragment forwards its own lifecycle
 * callbacks to that MapView. Once the map is ready it is configured, and once it has loaded the
 * camera moves to the Impianto's stored coordinates, the last device location or a fallback. Each
 * map tap replaces the marker and records the point in latLng, which save hands to
 * OnFinishListener, possibly null.
 */
package app.landenor.syncrogest.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.common.Constants;
import app.landenor.syncrogest.utils.views.BottomBarView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MappaFragment extends GenericFragment implements OnMapReadyCallback {

    private Activity activity;
    private Impianto impianto;
    private OnFinishListener mListener;
    private View view;
    private int title_id;
    private int subtitle_id;
    private int info_id;
    private int module_id;
    /**
     * Position reported on save; a map tap or the last-location branch of loadCurrentMarker sets
     * it, otherwise it stays null.
     */
    private LatLng latLng;

    private MapView mMapView;
    private GoogleMap mMap;
    /**
     * Marker currently on the map; removeMarker uses it so taps leave only one marker showing.
     */
    Marker gMarker;

    public static MappaFragment newInstance(int title_id, int subtitle_id, int info_id, int module_id, Impianto impianto) {
        MappaFragment fragment = new MappaFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putInt("module_id", module_id);
        args.putSerializable("impianto", impianto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_mappa, container, false);
        activity = getActivity();
        // The host activity must implement OnFinishListener or this cast throws.
        mListener = (OnFinishListener) activity;

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        module_id = getArguments().getInt("module_id", 0);
        impianto = (Impianto) getArguments().getSerializable("impianto");


        BottomBarView bottomBarView = view.findViewById(R.id.bottom_bar);
        bottomBarView.addButton(BottomBarButton.BACK, view -> {
            if (mListener != null) {
                mListener.onMappaCancel();
            }
        });
        // Saving needs this button, because a map tap only moves the marker and updates latLng.
        bottomBarView.addButton(BottomBarButton.SAVE, view -> salva());

        TextView title = view.findViewById(R.id.dialog_title);
        if(title_id > 0){
            if(module_id>0){
                title.setText(getString(title_id) + " n°" + module_id);
            } else {
                title.setText(getString(title_id));
            }
        } else {
            title.setVisibility(View.GONE);
        }

        TextView subtitle = view.findViewById(R.id.dialog_subtitle);
        if(subtitle_id>0){
            subtitle.setText(subtitle_id);
        } else {
            subtitle.setVisibility(View.GONE);
        }

        TextView info = view.findViewById(R.id.dialog_info);
        if(info_id>0){
            info.setText(info_id);
        }else{
            info.setVisibility(View.GONE);
        }

        // The map is set up after the header views, and savedInstanceState is passed so MapView
        // can restore its own state.
        setUpMapView(savedInstanceState);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView must be told of each lifecycle step by its owner; mMapView is null if
        // onCreateView never ran, hence the checks here and below.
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

    private void setUpMapView(Bundle savedInstanceState) {
        mMapView = view.findViewById(R.id.mapView);
        // onCreate has to come before the other MapView calls; getMapAsync then delivers the map
        // to onMapReady.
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
        if(mMap != null){

            // Both location permissions must already be granted, since setMyLocationEnabled throws
            // a SecurityException without them; otherwise the map just lacks the my-location
            // layer.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.setMyLocationEnabled(true);
            }
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.getUiSettings().setZoomControlsEnabled(true);

            //map event listeners
            mMap.setOnMapLoadedCallback(() -> loadCurrentMarker());

            // Each tap first removes the previous marker, whether it came from a tap or from
            // loadCurrentMarker, then stores and marks the new point.
            mMap.setOnMapClickListener(latLng -> {
                removeMarker();
                this.latLng = latLng;
                addMarker(latLng.latitude, latLng.longitude);
            });
        }
    }

    /**
     * Works only after onMapReady has set mMap.
     */
    public void animateLatLng(LatLng position, float zoom) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, zoom);
        mMap.animateCamera(cameraUpdate);
    }

    /**
     * Picks the starting view. Stored coordinates (flag 1 and both values present) get a marker at
     * zoom 17. Failing that, the last known location is shown at zoom 17 with no marker and also
     * becomes latLng. Otherwise the view falls back to Constants.ROME at zoom 5. The first branch
     * leaves latLng unset, so saving before any tap reports null.
     */
    public void loadCurrentMarker(){
        Location lastLocation = ((MenuActivity) getActivity()).getLastLocation();
        if(impianto.getImpianto_coordinate()==1 && impianto.getImpiantoLatitudine()!=null && impianto.getImpiantoLongitudine()!=null) {
            addMarker(impianto.getImpiantoLatitudine().doubleValue(), impianto.getImpiantoLongitudine().doubleValue());
            // Reads the position back from the marker addMarker has just stored in gMarker.
            animateLatLng(gMarker.getPosition(), 17f);
        } else if (((MenuActivity) getActivity()).getLastLocation() != null) {
            latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            animateLatLng(latLng, 17f);
        } else {
            animateLatLng(Constants.ROME, 5f);
        }
    }

    public void removeMarker() {
        if (gMarker != null)
            gMarker.remove();
    }

    /**
     * The previous marker is not removed here; callers that replace it call removeMarker first.
     */
    public void addMarker(double latitude, double longitude) {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title(getString(R.string.coordinate));

        gMarker = mMap.addMarker(markerOptions);
    }

    /**
     * latLng is passed as it is, so it is null when there was no tap and no last location.
     */
    private void salva(){
        if (mListener != null) {
            mListener.onMappaSave(latLng);
        }
    }

    /**
     * onMappaSave receives the chosen position or null; onMappaCancel is called by the back
     * button.
     */
    public interface OnFinishListener {
        void onMappaSave(LatLng latLng);
        void onMappaCancel();
    }
}
