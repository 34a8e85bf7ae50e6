/*
 * Shows the location of the plant in UpdateImpianto.impianto on a Google MapView, with a text
 * label and two controls that open directions. onCreateView calls onLoad, which picks the marker
 * position from stored coordinates or a geocoded address, stores it in myMarker and calls
 * setUpMapView. The MapView is created once per view and gets the fragment's lifecycle events;
 * getMapAsync leads to onMapReady, then setUpMap, and once the map has loaded, showMarker draws
 * myMarker. A null myMarker means a default wide view.
 */
package app.landenor.syncrogest.impianto.updates;

import android.Manifest;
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
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class Mappa extends PageFragment implements OnMapReadyCallback {

	private View view;
    private UpdateImpianto activity;
    private GoogleMap mMap;
	private MapView mMapView;
    private MyMarker myMarker;
    /**
     * The state Bundle from onCreateView, kept so that each later onLoad can pass it to
     * MapView.onCreate.
     */
    private Bundle savedState;
    ImageView sidebar_directions_btn;
    TextView sidebar_directions_lab;
    TextView impianto_mappa_luogo;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragupd_impianto_mappa, container, false);
        activity = (UpdateImpianto) getActivity();
        savedState = savedInstanceState;
        TextView title =  view.findViewById(R.id.title);
        if(title!=null){
            if(activity!=null && UpdateImpianto.impianto!=null){
                if(UpdateImpianto.impianto.getImpiantoContatore() > 0){
                    title.setText(getResources().getString(R.string.impianto) + " N. " + UpdateImpianto.impianto.getImpiantoContatore());
                }
            }
        }
        sidebar_directions_btn = view.findViewById(R.id.sidebar_directions_btn);
        sidebar_directions_lab =  view.findViewById(R.id.sidebar_directions_lab);
        // The icon and the label both open the same directions flow.
        sidebar_directions_btn.setOnClickListener(view -> {
            if(activity!=null){
                goToDirection();
            }
        });
        sidebar_directions_lab.setOnClickListener(view -> {
            if(activity!=null){
                goToDirection();
            }
        });
        impianto_mappa_luogo =  view.findViewById(R.id.impianto_mappa_luogo);
        onLoad();
        return view;
    }

    /**
     * The destination is "lat,lng" when the plant's coordinate flag is 1, so 45.1 and 9.2 become
     * "45.1,9.2". Otherwise it is the address followed by the city. The dialog shown here is
     * closed by the completion callback.
     */
    public void goToDirection(){
        LoadingDialog.getLoadingDialog(activity).show();
        if(UpdateImpianto.impianto.getImpianto_coordinate() == 1){
            activity.openDirectionsDialog(7, R.string.impianto, R.string.indicazioni, 0, UpdateImpianto.impianto.getImpiantoLatitudine() + "," + UpdateImpianto.impianto.getImpiantoLongitudine(), null, () -> {
                // Posting to the UI thread lets the dialog be dismissed on the main thread
                // whichever thread runs the callback.
                activity.runOnUiThread(() -> {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                });
            });
        } else {
            activity.openDirectionsDialog(7, R.string.impianto, R.string.indicazioni, 0, UpdateImpianto.impianto.getImpiantoIndirizzo() + " " + UpdateImpianto.impianto.getImpiantoCitta(), null, () -> {
                activity.runOnUiThread(() -> {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                });
            });
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// MapView needs the host to forward lifecycle calls; the null check covers the time before
		// onLoad has created it.
		if(mMapView!=null) mMapView.onResume();
	}

	@Override
	public void onPause() {
		if(mMapView!=null) mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Destroying the map and setting the field to null means the next onCreateView's new
		// MapView will not match mMapView, so setUpMapView sets it up from scratch.
		if(mMapView!=null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		mMap = null;
		super.onDestroyView();
	}

	@Override
    public void onLowMemory(){
		if(mMapView!=null) mMapView.onLowMemory();
        super.onLowMemory();
	}

	/**
	 * Runs on every onLoad, including after onActivityResult when the fragment may already be
	 * resumed. A MapView already set up only has its marker refreshed.
	 */
	private void setUpMapView(Bundle savedInstanceState){
		MapView mapView = (MapView) view.findViewById(R.id.mapView);
		// The same view means the map is already set up; if it is not ready yet, the pending
		// getMapAsync will draw the marker later.
		if(mapView == mMapView){
			if(mMap!=null) showMarker();
			return;
		}
		mMapView = mapView;
		mMapView.onCreate(savedInstanceState);
		// onResume is called here because this can run while the fragment is already resumed, for
		// example after onActivityResult.
		mMapView.onResume();
		mMapView.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		setUpMap();
	}

	private void setUpMap() {
		//inizializza la mappa se necessario
		if (mMap != null) {
			//normal - 1; satellite - 2; terrain - 3; hybrid - 4;
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mMap.getUiSettings().setZoomControlsEnabled(true);
			// The marker is drawn when the map has finished loading, not as soon as it is ready.
			mMap.setOnMapLoadedCallback(this::showMarker);
			// The my-location layer is turned on only if both location permissions were already
			// granted; this code does not ask for them.
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
	            mMap.getUiSettings().setMyLocationButtonEnabled(true);
	            mMap.setMyLocationEnabled(true);
	        }
		}
	}

	private void showMarker() {
		// Removes the earlier marker so a reload does not leave two markers.
		mMap.clear();
		//add the marker if there is one, otherwise show the default area
		if(myMarker!=null){
			MapsInitializer.initialize(activity);
			if(myMarker.getPosition()!=null){
				MarkerOptions markerOptions = new MarkerOptions().position(myMarker.getPosition());
				//marker title
				if(myMarker.getTitle()!=null){
					markerOptions.title(myMarker.getTitle());
				}
				//marker subtitle
				if(myMarker.getSnippet()!=null){
					markerOptions.title(myMarker.getSnippet());
				}
				//add marker to map
				Marker marker = mMap.addMarker(markerOptions);
				marker.showInfoWindow();
				//marker zoom level
				float zoom_to_marker = 17.0f;
				if(myMarker.getZoomLevel()!=null) zoom_to_marker = myMarker.getZoomLevel();
				//camera update
				CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(myMarker.getPosition(), zoom_to_marker);
				mMap.animateCamera(cu);
			}
		}else{
			// With no marker the camera shows Constants.ROME at zoom 5.
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(Constants.ROME, 5);
			mMap.animateCamera(cu);
		}
	}

    @Override
    public void onLoad() {
        // With the coordinate flag set to 1, only the stored coordinates are used. If either is
        // null, the label shows the "none" text and no marker is drawn.
        if(UpdateImpianto.impianto.getImpianto_coordinate() == 1){
            Float latitudine =  UpdateImpianto.impianto.getImpiantoLatitudine();
            Float longitudine =  UpdateImpianto.impianto.getImpiantoLongitudine();
            if(latitudine!=null && longitudine!=null){
                LatLng luogo_evento = new LatLng(latitudine, longitudine);
                myMarker = new MyMarker(luogo_evento, null, null, null);
                setUpMapView(savedState);
                impianto_mappa_luogo.setText(getString(R.string.latitudine) + ": " + latitudine + " " + getString(R.string.longitudine) + ": " + longitudine);
            } else {
                impianto_mappa_luogo.setText(getString(R.string.nessuno));
                myMarker = null;
                setUpMapView(savedState);
            }
        } else {
            // The address is built only when the city is non-empty, for example address "A" and
            // city "B" give "A B"; otherwise it stays null.
            String indirizzo_completo = null;
            if(UpdateImpianto.impianto.getImpiantoCitta()!=null){
                if(UpdateImpianto.impianto.getImpiantoCitta().length() > 0){
                    indirizzo_completo = UpdateImpianto.impianto.getImpiantoIndirizzo() + " " + UpdateImpianto.impianto.getImpiantoCitta();
                }
            }
            if(indirizzo_completo!=null && !indirizzo_completo.trim().isEmpty()){
                impianto_mappa_luogo.setText(indirizzo_completo);
            }else{
                impianto_mappa_luogo.setText(getString(R.string.nessuno));
            }
            Float latitudine =  UpdateImpianto.impianto.getImpiantoLatitudine();
            Float longitudine =  UpdateImpianto.impianto.getImpiantoLongitudine();
            // Even in address mode, stored coordinates are used for the marker ahead of geocoding.
            if(latitudine!=null && longitudine!=null){
                LatLng luogo_evento = new LatLng(latitudine, longitudine);
                myMarker = new MyMarker(luogo_evento, null, null, null);
                setUpMapView(savedState);
            } else {
                try{
                    // Geocodes the address with AppUtility. Any exception, including one caused by
                    // a null address, falls back to no marker and the default view.
                    LatLng luogo_evento = AppUtility.fromAddressToLatLng(indirizzo_completo, activity);
                    myMarker = new MyMarker(luogo_evento, null, null, null);
                    setUpMapView(savedState);
                }catch(Exception ex){
                    myMarker = null;
                    setUpMapView(savedState);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After any activity result, the label and marker are rebuilt from the current plant data.
        onLoad();
    }

}
