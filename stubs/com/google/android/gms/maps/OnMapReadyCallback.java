/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps), written from the
 * app's call sites. Not usable for real here: the served versions (17+) are built on AndroidX, whose
 * resources clash with the support library 27.0.2 the app uses, and they draw maps only through Google
 * Play services, which no machine here has. This plain stand-in keeps and computes the values it is given.
 */
package com.google.android.gms.maps;

/** Receives the map of a MapView once it is ready (see MapView.getMapAsync). */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
