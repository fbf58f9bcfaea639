/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps), written from the
 * app's call sites. Not usable for real here: the served versions (17+) are built on AndroidX, whose
 * resources clash with the support library 27.0.2 the app uses, and they draw maps only through Google
 * Play services, which no machine here has. This plain stand-in keeps and computes the values it is given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move, made by CameraUpdateFactory. It holds what it does and is worked out against the map's
 * current camera and size when GoogleMap.moveCamera/animateCamera applies it (so a stored update can be
 * applied later, as the app does with its "resting position").
 */
public final class CameraUpdate {
    private static final int KIND_POSITION = 0;
    private static final int KIND_LAT_LNG_ZOOM = 1;
    private static final int KIND_BOUNDS = 2;

    private final int kind;
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    private CameraUpdate(int kind, CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.kind = kind;
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    static CameraUpdate toPosition(CameraPosition position) {
        if (position == null) throw new NullPointerException("CameraPosition must not be null");
        return new CameraUpdate(KIND_POSITION, position, null, 0f, null, 0);
    }

    static CameraUpdate toLatLngZoom(LatLng target, float zoom) {
        if (target == null) throw new NullPointerException("latLng must not be null");
        return new CameraUpdate(KIND_LAT_LNG_ZOOM, null, target, zoom, null, 0);
    }

    static CameraUpdate toBounds(LatLngBounds bounds, int padding) {
        if (bounds == null) throw new NullPointerException("bounds must not be null");
        return new CameraUpdate(KIND_BOUNDS, null, null, 0f, bounds, padding);
    }

    /**
     * The camera after this update, given the current one and the map's size in pixels.
     * newLatLngBounds: target = centre of the bounds; zoom = the largest (Web Mercator, 256 dp tiles) at
     * which the bounds fit inside the map less the padding on each side; tilt and bearing 0.
     * newLatLngZoom keeps the current tilt and bearing.
     */
    CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
        switch (kind) {
            case KIND_POSITION:
                return position;
            case KIND_LAT_LNG_ZOOM:
                return new CameraPosition(target, zoom, current.tilt, current.bearing);
            default:
                return new CameraPosition(bounds.getCenter(), fitZoom(widthPx, heightPx, density), 0f, 0f);
        }
    }

    private float fitZoom(int widthPx, int heightPx, float density) {
        double tilePx = 256.0 * density;
        double availableWidth = Math.max(1, widthPx - 2 * padding);
        double availableHeight = Math.max(1, heightPx - 2 * padding);
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomX = lngFraction > 0 ? log2(availableWidth / (tilePx * lngFraction)) : Double.POSITIVE_INFINITY;
        double zoomY = latFraction > 0 ? log2(availableHeight / (tilePx * latFraction)) : Double.POSITIVE_INFINITY;
        double z = Math.min(zoomX, zoomY);
        return (float) Math.min(z, GoogleMap.MAX_ZOOM);
    }

    private static double mercatorY(double latitudeDegrees) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitudeDegrees)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    @Override
    public String toString() {
        switch (kind) {
            case KIND_POSITION:
                return "CameraUpdate{newCameraPosition " + position + "}";
            case KIND_LAT_LNG_ZOOM:
                return "CameraUpdate{newLatLngZoom " + target + ", zoom=" + zoom + "}";
            default:
                return "CameraUpdate{newLatLngBounds " + bounds + ", padding=" + padding + "}";
        }
    }
}
