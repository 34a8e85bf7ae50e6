// Stand-in for Google Play services maps (com.google.android.gms.maps.model): no Play services under Robolectric.
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap (made by GoogleMap.addMarker). Changes are reported to the map that
 * owns it, which redraws; remove takes it off the map.
 */
public final class Marker {

    /** The map side of a marker (implemented by GoogleMap). */
    public interface Owner {
        void onMarkerChanged(Marker marker);

        void onMarkerRemoved(Marker marker);
    }

    private final Owner owner;
    private LatLng position;
    private String title;
    private String snippet;
    private boolean draggable;
    private boolean infoWindowShown;
    private boolean removed;

    public Marker(MarkerOptions options, Owner owner) {
        if (options.getPosition() == null) throw new IllegalArgumentException("marker position is not set");
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null");
        this.position = position;
        changed();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        changed();
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        changed();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        changed();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        owner.onMarkerRemoved(this);
    }

    private void changed() {
        if (!removed) owner.onMarkerChanged(this);
    }
}
