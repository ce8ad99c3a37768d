// Stand-in for Google Maps' Marker: a pin shown on a GoogleMap; remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> shownOn;
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private final boolean draggable;
    private String snippet;

    /** Made by GoogleMap.addMarker; shownOn is the map's list of markers, which holds this one. */
    public Marker(MarkerOptions options, List<Marker> shownOn) {
        this.shownOn = shownOn;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void remove() {
        shownOn.remove(this);
    }

    @Override
    public String toString() {
        return "Marker[" + title + ", " + snippet + ", " + position + (icon != null ? ", icon" : "") + (draggable ? ", draggable" : "") + "]";
    }
}
