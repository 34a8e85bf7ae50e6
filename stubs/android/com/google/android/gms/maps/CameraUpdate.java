// Stand-in for Google Play services maps (com.google.android.gms.maps): no Play services under Robolectric.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move, made by CameraUpdateFactory and applied by GoogleMap.animateCamera. */
public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this move, for a map of the given size in pixels. */
    CameraPosition resolve(int width, int height, float density) {
        if (bounds == null) return new CameraPosition(target, CameraUpdateFactory.clampZoom(zoom));
        double world = MapView.TILE_DP * density;   // world size at zoom 0
        double x1 = MapView.worldX(bounds.southwest.longitude, world);
        double x2 = MapView.worldX(bounds.northeast.longitude, world);
        double y1 = MapView.worldY(bounds.northeast.latitude, world);
        double y2 = MapView.worldY(bounds.southwest.latitude, world);
        double dx = x2 - x1, dy = y2 - y1;
        int availW = width - 2 * padding > 0 ? width - 2 * padding : width;
        int availH = height - 2 * padding > 0 ? height - 2 * padding : height;
        double zx = dx > 0 ? Math.log(availW / dx) / Math.log(2) : CameraUpdateFactory.MAX_ZOOM;
        double zy = dy > 0 ? Math.log(availH / dy) / Math.log(2) : CameraUpdateFactory.MAX_ZOOM;
        float z = CameraUpdateFactory.clampZoom((float) Math.min(zx, zy));
        LatLng center = new LatLng(MapView.latitudeAt((y1 + y2) / 2, world), MapView.longitudeAt((x1 + x2) / 2, world));
        return new CameraPosition(center, z);
    }
}
