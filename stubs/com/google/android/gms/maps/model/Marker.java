/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps), written from the
 * app's call sites. Not usable for real here: the served versions (17+) are built on AndroidX, whose
 * resources clash with the support library 27.0.2 the app uses, and they draw maps only through Google
 * Play services, which no machine here has. This plain stand-in keeps and computes the values it is given.
 */
package com.google.android.gms.maps.model;

/**
 * A marker shown on a GoogleMap; made only by GoogleMap.addMarker. equals/hashCode are identity,
 * so the instance handed to the click listeners is the one addMarker returned.
 */
public final class Marker {
    /** Tells the owning map which marker's info window is open (the map shows at most one). */
    public interface InfoWindowHost {
        void setInfoWindowMarker(Marker marker);

        Marker getInfoWindowMarker();
    }

    private final InfoWindowHost map;
    private final LatLng position;
    private final String title;

    /** For GoogleMap.addMarker only. */
    public Marker(InfoWindowHost map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** Opens this marker's info window (closing any other one on the same map). */
    public void showInfoWindow() {
        map.setInfoWindowMarker(this);
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    @Override
    public String toString() {
        return "Marker{title=" + title + ", position=" + position + "}";
    }
}
