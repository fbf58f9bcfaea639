/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps), written from the
 * app's call sites. Not usable for real here: the served versions (17+) are built on AndroidX, whose
 * resources clash with the support library 27.0.2 the app uses, and they draw maps only through Google
 * Play services, which no machine here has. This plain stand-in keeps and computes the values it is given.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A view holding one GoogleMap (it draws nothing itself). The owner forwards its lifecycle to it.
 * getMapAsync hands the map over posted on the main looper, once onCreate has been called, and never
 * after onDestroy. Every call gets the same GoogleMap, so a host can ask for it too to tap markers.
 */
public class MapView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;
    private boolean created;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (created || destroyed) {
            return;
        }
        created = true;
        map = new GoogleMap(this);
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        waiting.clear();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        if (destroyed) {
            return;
        }
        if (created) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(map);
                }
            }
        });
    }
}
