// Stand-in for Google Play services maps (com.google.android.gms.maps): no Play services under Robolectric.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of one MapView: it keeps the markers, the camera (target and zoom), the map type, the
 * my-location layer and the listeners, and has the view redraw on every change. The view feeds
 * it taps (map clicks) and marker drags. There are no tiles: the view draws a plain grid.
 */
public class GoogleMap implements Marker.Owner {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings;
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMarkerDragListener markerDragListener;

    GoogleMap(MapView view) {
        this.view = view;
        this.uiSettings = new UiSettings(view::invalidate);
    }

    // ---------------------------------------------------------------- settings

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Shows the device position (from Android's LocationManager); needs a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !hasLocationPermission(view.getContext())) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The newest last-known fix of the device's location providers, or null (also while the layer is off). */
    public Location getMyLocation() {
        if (!myLocationEnabled) return null;
        return lastKnownLocation(view.getContext());
    }

    // ---------------------------------------------------------------- listeners

    /** Called once, on the main thread, after the map has been laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) view.whenLoaded(callback);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    // ---------------------------------------------------------------- markers and camera

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        view.invalidate();
    }

    /** Moves the camera (at once: the stand-in does not animate). */
    public void animateCamera(CameraUpdate update) {
        int w = view.getWidth(), h = view.getHeight();
        if (w <= 0 || h <= 0) {
            w = view.getResources().getDisplayMetrics().widthPixels;
            h = view.getResources().getDisplayMetrics().heightPixels;
        }
        camera = update.resolve(w, h, view.getResources().getDisplayMetrics().density);
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** The markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    @Override
    public void onMarkerChanged(Marker marker) {
        if (marker.isInfoWindowShown()) {
            // one info window at a time
            for (Marker other : new ArrayList<>(markers)) {
                if (other != marker && other.isInfoWindowShown()) other.hideInfoWindow();
            }
        }
        view.invalidate();
    }

    @Override
    public void onMarkerRemoved(Marker marker) {
        markers.remove(marker);
        view.invalidate();
    }

    // ---------------------------------------------------------------- fed by MapView

    void setCamera(CameraPosition position) {
        camera = position;
        view.invalidate();
    }

    void mapClicked(LatLng point) {
        for (Marker m : new ArrayList<>(markers)) if (m.isInfoWindowShown()) m.hideInfoWindow();
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    void markerDragStarted(Marker marker) {
        if (markerDragListener != null) markerDragListener.onMarkerDragStart(marker);
    }

    void markerDragged(Marker marker) {
        if (markerDragListener != null) markerDragListener.onMarkerDrag(marker);
    }

    void markerDragEnded(Marker marker) {
        if (markerDragListener != null) markerDragListener.onMarkerDragEnd(marker);
    }

    // ---------------------------------------------------------------- location

    static boolean hasLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    static Location lastKnownLocation(Context context) {
        if (!hasLocationPermission(context)) return null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return null;
        Location best = null;
        try {
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
