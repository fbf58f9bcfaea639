/*
 * Shows the locations of one Map object as markers on a Google MapView inside a support-library
 * Fragment. onCreateView inflates the layout and wires the search button, and onViewCreated builds
 * two listeners and asks for the map asynchronously. Once the map is ready, a
 * RelevantFirebaseObjectsHelper is created for mapId, and its callbacks and every later holder
 * change call reload, which rebuilds the camera bounds and all markers. The click listeners,
 * reload and the search flow share allMarkers, currentRotation, closeView, restingPosition and
 * locationIdSelected.
 */
package com.dorsavia.eventcast.controllers.vcs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.controllers.vcs.details.LocationDetailActivity;
import com.dorsavia.eventcast.controllers.vcs.details.MapLocationListActivity;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.FirebaseObjectsHolder;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.FirebaseQueryTracker;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.RelevantFirebaseObjectsHelper;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Location;
import com.dorsavia.eventcast.model.firebase_objects.objects.Map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class DisplayViewGoogleMapFragment extends Fragment {
    public App.Display.View appDisplayView;

    /**
     * Read only in onCreateView, so it must be set before the view is created; true hides the
     * button and attaches no listener.
     */
    public boolean hideSearchButton;

    /**
     * Links each marker on the map to its Location; rebuilt by reload and read by the search
     * button, the info-window click and the selection lookup.
     */
    public HashMap<Marker, Location> allMarkers = new HashMap<>();

    /**
     * Assigned in onMapReady; reload dereferences it, and the helper whose callbacks reach reload
     * is only created after this assignment.
     */
    GoogleMap gMap;
    MapView mapView;
    FloatingActionButton searchButton;
    Map map;
    /**
     * If still null when the map becomes ready, no helper is created and the map stays empty.
     */
    public String mapId;

    /**
     * Key of the location to focus after a reload; nothing in this class clears it, so every later
     * reload focuses it again.
     */
    public String locationIdSelected;

    /**
     * Matches the list activity's result in onActivityResult.
     */
    static final int REQ_CODE = 248;

    public RelevantFirebaseObjectsHelper.RelevantFirebaseObjectsHelperListener relevantFirebaseObjectsHelperListener;
    public RelevantFirebaseObjectsHelper relevantFirebaseObjectsHelper;

    /**
     * Camera bearing in degrees, toggled between 0 and 20 on each marker click and reused when
     * reload focuses a selected location.
     */
    float currentRotation = 0;

    /**
     * True while the camera is zoomed on a marker; a map click then animates back to
     * restingPosition and resets it.
     */
    Boolean closeView = false;

    /**
     * Holders delivered by the helper; reload searches this list for the one holding Map objects.
     */
    public ArrayList<FirebaseObjectsHolder> currentFirebaseObjectsHolders = new ArrayList<>();

    /**
     * Assigned in onViewCreated after the helper listener is built, but that listener reads this
     * field only when its callbacks run.
     */
    public FirebaseObjectsHolder.FirebaseObjectsHolderAllActivityListener firebaseObjectsHolderAllActivityListener;

    /**
     * Bounds camera update computed by the latest reload.
     */
    CameraUpdate restingPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_display_view_google_map, container, false);
        mapView = (MapView) v.findViewById(R.id.mapview);
        searchButton = (FloatingActionButton)v.findViewById(R.id.search_button);
        // MapView needs the host's lifecycle calls forwarded; the overrides at the end of the
        // class forward the rest.
        mapView.onCreate(savedInstanceState);
        if (hideSearchButton) {
            searchButton.setVisibility(View.GONE);
        }
        else {
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Get all the locations...
                    ArrayList<Location> tmpLocations = new ArrayList<>(allMarkers.values());

                    Collections.sort(tmpLocations, new Comparator<Location>() {
                        @Override
                        public int compare(Location c1, Location c2) {
                            // Ascending order by String.compareTo, which is case-sensitive.
                            return c1.name.compareTo(c2.name);
                        }
                    });
                    // The list is handed over through a static field rather than intent extras.
                    MapLocationListActivity.locations = tmpLocations;

                    Intent myIntent = new Intent(getActivity(), MapLocationListActivity.class);
                    startActivityForResult(myIntent, REQ_CODE);
                }
            });
        }
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                // The list activity returns the chosen key as the "locationId" extra; reload then
                // opens that marker and zooms to it.
                locationIdSelected = data.getStringExtra("locationId");

                reload();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        relevantFirebaseObjectsHelperListener = new RelevantFirebaseObjectsHelper.RelevantFirebaseObjectsHelperListener() {
            @Override
            public void relevantFirebaseObjectsHelperDidFinishInitialLoad(ArrayList<FirebaseObjectsHolder> firebaseObjectsHolders, RelevantFirebaseObjectsHelper sender) {
                // The initial load replaces the whole list. Each holder gets the change listener,
                // so later adds, removes and updates also trigger reload.
                currentFirebaseObjectsHolders.clear();
                for (FirebaseObjectsHolder firebaseObjectsHolder : firebaseObjectsHolders) {
                    currentFirebaseObjectsHolders.add(firebaseObjectsHolder);

                    firebaseObjectsHolder.allActivityListener = firebaseObjectsHolderAllActivityListener;
                }
                reload();
            }
            @Override
            public void relevantFirebaseObjectsHelperDidAddFirebaseObjectsHolderAfterInitialLoad(FirebaseObjectsHolder firebaseObjectsHolder, RelevantFirebaseObjectsHelper sender) {
                // Holders that arrive after the initial load are appended, not replaced.
                currentFirebaseObjectsHolders.add(firebaseObjectsHolder);

                firebaseObjectsHolder.allActivityListener = firebaseObjectsHolderAllActivityListener;

                reload();
            }
        };

        firebaseObjectsHolderAllActivityListener = new FirebaseObjectsHolder.FirebaseObjectsHolderAllActivityListener() {
            @Override
            public void firebaseObjectsHolderDidAddObject(FirebaseObject object, FirebaseObjectsHolder sender) {
                reload();
            }

            @Override
            public void firebaseObjectsHolderDidRemoveObject(FirebaseObject object, FirebaseObjectsHolder sender) {
                reload();
            }

            @Override
            public void firebaseObjectsHolderDidUpdateObject(FirebaseObject oldObject, FirebaseObject newObject, FirebaseObjectsHolder sender) {
                reload();
            }
        };

        // All map-dependent setup waits for this callback, because gMap is not available before
        // it.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                gMap = googleMap;

                gMap.getUiSettings().setMyLocationButtonEnabled(false);

                try {
                    MapsInitializer.initialize(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(mapId != null) {
                    ArrayList<FirebaseQueryTracker> firebaseQueryTrackers = new ArrayList<>();
                    // A single tracker for the Map class keyed by mapId, so reload only ever finds
                    // this map's holder.
                    firebaseQueryTrackers.add(
                            new FirebaseQueryTracker(Map.class,
                                    Map.class,
                                    mapId));
                    relevantFirebaseObjectsHelper = new RelevantFirebaseObjectsHelper(firebaseQueryTrackers, relevantFirebaseObjectsHelperListener, true);
                }

                gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {

                        // Returning false lets the Maps library run its default marker behaviour
                        // of opening the info window and centering. The custom camera move is
                        // posted one millisecond later, so it runs after the click handling.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Alternates the bearing, so two clicks in a row give 20 and then
                                // 0 and the camera visibly moves even on the same marker.
                                if (currentRotation == 20) {
                                    currentRotation = 0;
                                }
                                else {
                                    currentRotation = 20;
                                }
                                // Zoom 17, tilt 45 degrees, bearing from currentRotation.
                                CameraPosition cameraPosition = new CameraPosition(marker.getPosition(), 17f, 45f, currentRotation);
                                CameraUpdate cameraUpdate2 = CameraUpdateFactory.newCameraPosition(cameraPosition);
                                gMap.animateCamera(cameraUpdate2);
                                closeView = true;
                            }
                        }, 1);

                        return false;
                    }
                });

                gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Only returns to the overview if a marker click or a selection
                                // zoomed in; otherwise map clicks do nothing.
                                if(closeView) {
                                    gMap.animateCamera(restingPosition);
                                    closeView = false;
                                }
                            }
                        }, 1);
                    }
                });

                gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        Intent myIntent = new Intent(getActivity(), LocationDetailActivity.class);
                        Location location = allMarkers.get(marker);
                        // Passing Location as an extra compiles only because it is Parcelable or
                        // Serializable; the detail activity receives its own copy.
                        myIntent.putExtra("location", location);

                        getActivity().startActivity(myIntent);
                    }
                });
            }
        });
    }

    /**
     * 400 is a sentinel outside every valid latitude and longitude, so the first location with
     * coordinates always replaces it. Latitude and longitude maxima are taken independently: for
     * (10,20) and (30,5) the result is (30,20). If no location has both values, the sentinel pair
     * is returned.
     */
    LatLng calculateNorthEastCorner(ArrayList<Location> locations) {
        double lat = 400;
        double lon = 400;
        for (Location location : locations) {
            if(location.latitude != null && location.longitude != null) {
                if (lat == 400 || (Double) location.latitude > lat) {
                    lat = (Double) location.latitude;
                }

                if (lon == 400 || (Double) location.longitude > lon) {
                    lon = (Double) location.longitude;
                }
            }
        }

        return new LatLng(lat, lon);
    }

    /**
     * Mirror of calculateNorthEastCorner using minima: for (10,20) and (30,5) the result is
     * (10,5).
     */
    LatLng calculateSouthWestCorner(ArrayList<Location> locations) {
        double lat = 400;
        double lon = 400;
        for (Location location : locations) {
            if(location.latitude != null && location.longitude != null) {
                if (lat == 400 || (Double) location.latitude < lat) {
                    lat = (Double) location.latitude;
                }

                if (lon == 400 || (Double) location.longitude < lon) {
                    lon = (Double) location.longitude;
                }
            }
        }

        return new LatLng(lat, lon);
    }

    void reload() {
        // Only the first object of the Map holder is used, and nothing happens until that holder
        // exists and holds a Map.
        FirebaseObjectsHolder mapsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(Map.class, currentFirebaseObjectsHolders);
        if (mapsHolder != null && mapsHolder.allObjects().size() > 0) {
            if (mapsHolder.allObjects().get(0) instanceof Map) {
                map = (Map) mapsHolder.allObjects().get(0);

                LatLng topRightCorner = calculateNorthEastCorner(map.locations());
                LatLng bottomLeftCorner = calculateSouthWestCorner(map.locations());

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Both corners go into the builder, so the bounds cover every location that has
                // coordinates.
                builder.include(topRightCorner).include(bottomLeftCorner);

                // The 100 is padding in pixels around the bounds. This update is stored as the
                // resting position that map clicks return to.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                restingPosition = cameraUpdate;
                gMap.moveCamera(cameraUpdate);

                // The map and allMarkers are cleared together so that the lookup keys always match
                // the markers actually shown.
                gMap.clear();
                allMarkers.clear();
                for (Location location : map.locations()) {
                    // Locations missing either coordinate get no marker and never appear in the
                    // search list.
                    if(location.latitude != null && location.longitude != null) {
                        LatLng latLng = new LatLng((Double) location.latitude, (Double) location.longitude);
                        Marker marker = gMap.addMarker(new MarkerOptions().position(latLng).title(location.name));
                        allMarkers.put(marker, location);
                    }
                }
                if(locationIdSelected != null) {
                    Marker selectedMarker = null;
                    // Scans every marker without stopping early, so if two locations share the
                    // key, the last one iterated wins.
                    for(Marker marker : allMarkers.keySet()){
                        Location location = allMarkers.get(marker);
                        if(location != null) {
                            if(location.key.equals(locationIdSelected)){
                                selectedMarker = marker;
                            }
                        }
                    }

                    if (selectedMarker != null) {
                        selectedMarker.showInfoWindow();
                        // Same camera as a marker click, but without toggling the bearing. Setting
                        // closeView lets a map click return to the overview.
                        CameraPosition cameraPosition = new CameraPosition(selectedMarker.getPosition(), 17f, 45f, currentRotation);
                        CameraUpdate cameraUpdate2 = CameraUpdateFactory.newCameraPosition(cameraPosition);
                        gMap.moveCamera(cameraUpdate2);
                        closeView = true;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the case where no view was ever created and mapView was never
        // assigned.
        if(mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if(mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(mapView != null) {
            // A NullPointerException from MapView teardown is logged and swallowed so that
            // super.onDestroy still runs.
            try {
                mapView.onDestroy();
            } catch (NullPointerException e) {
                Log.e("ContentValues", "Error while attempting MapView.onDestroy(), ignoring exception", e);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mapView != null) {
            // Map state goes into the same bundle that onCreateView later passes to
            // mapView.onCreate.
            mapView.onSaveInstanceState(outState);
        }
    }
}
