/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps), written from the
 * app's call sites. Not usable for real here: the served versions (17+) are built on AndroidX, whose
 * resources clash with the support library 27.0.2 the app uses, and they draw maps only through Google
 * Play services, which no machine here has. This plain stand-in keeps and computes the values it is given.
 */
package com.google.android.gms.maps;

import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of one MapView: keeps its markers, its camera, its UiSettings and its listeners. Nothing is drawn.
 *
 * A host or test stands in for the user's finger with clickMarker / clickMap / clickInfoWindow; they call
 * the listeners the app set, on the calling (main) thread, with the Marker instances addMarker returned.
 * Get the map of a MapView the way the app does: mapView.getMapAsync(callback) (one GoogleMap per MapView).
 */
public class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        /** Return true to consume the click; false lets the default happen (info window opens, camera centres on the marker). */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Marker.InfoWindowHost infoWindow = new Marker.InfoWindowHost() {
        private Marker open;

        @Override
        public void setInfoWindowMarker(Marker marker) {
            // A marker without a title has no info window to show.
            if (marker == null || (marker.getTitle() != null && markers.contains(marker))) {
                open = marker;
            }
        }

        @Override
        public Marker getInfoWindowMarker() {
            return open;
        }
    };
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * No main-thread check here; the Maps API throws IllegalStateException when the map is used
     * off the main thread.
     */
    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        Marker marker = new Marker(infoWindow, options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker from the map (an open info window closes). */
    public void clear() {
        infoWindow.setInfoWindowMarker(null);
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        if (update == null) throw new NullPointerException("CameraUpdate must not be null");
        DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
        // Before the view has been laid out, the screen size stands in for the map's size.
        int width = mapView.getWidth() > 0 ? mapView.getWidth() : metrics.widthPixels;
        int height = mapView.getHeight() > 0 ? mapView.getHeight() : metrics.heightPixels;
        CameraPosition next = update.apply(camera, width, height, metrics.density);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = zoom == next.zoom ? next : new CameraPosition(next.target, zoom, next.tilt, next.bearing);
    }

    /** Like moveCamera: the stand-in does not animate, the camera is at its end position at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    // ---- Stand-in only: what the map shows, and the user's taps ----

    /** The markers on this map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /**
     * The user taps this marker. Calls the OnMarkerClickListener; unless it returns true, the default follows:
     * the marker's info window opens (if it has a title) and the camera centres on it.
     * Returns what the listener returned (false when none is set).
     */
    public boolean clickMarker(Marker marker) {
        if (!markers.contains(marker)) {
            throw new IllegalArgumentException("marker is not on this map: " + marker);
        }
        boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!consumed) {
            marker.showInfoWindow();
            camera = new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing);
        }
        return consumed;
    }

    /** The user taps the map (not a marker) at latLng: an open info window closes, then the OnMapClickListener runs. */
    public void clickMap(LatLng latLng) {
        if (latLng == null) throw new NullPointerException("latLng must not be null");
        infoWindow.setInfoWindowMarker(null);
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }

    /** The user taps the open info window of this marker (open it first: clickMarker or marker.showInfoWindow()). */
    public void clickInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            throw new IllegalArgumentException("marker is not on this map: " + marker);
        }
        if (!marker.isInfoWindowShown()) {
            throw new IllegalStateException("the info window of " + marker + " is not open; tap the marker first");
        }
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
