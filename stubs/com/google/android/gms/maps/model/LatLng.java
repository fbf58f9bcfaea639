/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps), written from the
 * app's call sites. Not usable for real here: the served versions (17+) are built on AndroidX, whose
 * resources clash with the support library 27.0.2 the app uses, and they draw maps only through Google
 * Play services, which no machine here has. This plain stand-in keeps and computes the values it is given.
 */
package com.google.android.gms.maps.model;

/** An immutable point. Latitude is clamped to [-90, 90]; longitude is wrapped into [-180, 180). */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        if (-180.0 <= longitude && longitude < 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLng)) return false;
        LatLng other = (LatLng) o;
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
