package app.landenor.syncrogest.utils.common;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place to mark on a map: position, title, snippet and an optional zoom (null: the map's own).
 */
public class MyMarker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Float zoomLevel;

    public MyMarker(LatLng position, String title, String snippet, Float zoomLevel) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.zoomLevel = zoomLevel;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Float getZoomLevel() {
        return zoomLevel;
    }
}
