/*
 * Shows a zoomable map image with tappable location pins drawn over it. onViewCreated wires the
 * views and listeners and, when the display view has a map id, creates a helper that tracks that
 * one Map record. Every helper or holder callback calls reload, which takes the first Map found,
 * loads its image once through Picasso and then draws pins. drawPins rebuilds every pin from the
 * currently visible part of the image, so it runs again on each pan or zoom through onMove. The
 * search button opens a name-sorted location list, and its result zooms to the chosen location and
 * opens that pin's detail.
 */
package com.dorsavia.eventcast.controllers.vcs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.Pin;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.TouchImageView;
import com.dorsavia.eventcast.controllers.vcs.details.LocationDetailActivity;
import com.dorsavia.eventcast.controllers.vcs.details.MapLocationListActivity;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.FirebaseObjectsHolder;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.FirebaseQueryTracker;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.RelevantFirebaseObjectsHelper;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Location;
import com.dorsavia.eventcast.model.firebase_objects.objects.Map;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class DisplayViewImageMapFragment extends Fragment implements Pin.PinDelegate, TouchImageView.OnTouchImageViewListener{

    /**
     * Request code for the location list screen; onActivityResult acts only on results carrying
     * this code.
     */
    static final int REQ_CODE = 248;
    /**
     * Must be assigned before the view is created, because onViewCreated reads its mapId without
     * checking it for null.
     */
    public App.Display.View appDisplayView;
    public ArrayList<FirebaseObjectsHolder> currentFirebaseObjectsHolders = new ArrayList<FirebaseObjectsHolder>();
    public FirebaseObjectsHolder.FirebaseObjectsHolderAllActivityListener firebaseObjectsHolderAllActivityListener;
    public RelevantFirebaseObjectsHelper relevantFirebaseObjectsHelper;
    public RelevantFirebaseObjectsHelper.RelevantFirebaseObjectsHelperListener relevantFirebaseObjectsHelperListener;
    protected int res;
    private String mapId;
    private Bitmap bitmap;
    private TouchImageView mapImage;
    private RelativeLayout pinView;
    private FloatingActionButton searchButton;
    private Map map;
    private int mapImageHeight;
    private int mapImageWidth;
    private ArrayList<Pin> pins;
    /**
     * Key of the location picked from the list; drawPins opens the matching pin's detail once,
     * then sets this to "" so later redraws leave it closed.
     */
    private String locationIdSelected;

    public DisplayViewImageMapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_display_view_image_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapImage = (TouchImageView) view.findViewById(R.id.mapImage);
        pinView = (RelativeLayout) view.findViewById(R.id.pinView);
        searchButton = (FloatingActionButton) view.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(DisplayViewImageMapFragment.this.getActivity(), MapLocationListActivity.class);
                // Sorting a copy leaves the order of the map's own location list untouched.
                ArrayList<Location> tmpLocations = new ArrayList<Location>(map.locations());
                Collections.sort(tmpLocations, new Comparator<Location>() {
                    @Override
                    public int compare(Location c1, Location c2) {
                        return c1.name.compareTo(c2.name);
                    }
                });
                // The sorted list is handed over through a static field on the list activity
                // instead of through intent extras.
                MapLocationListActivity.locations = tmpLocations;
                DisplayViewImageMapFragment.this.startActivityForResult(myIntent, REQ_CODE);
            }
        });
        pins = new ArrayList<Pin>();
        mapImage.setOnTouchImageViewListener(this);
        mapImage.setFilterTouchesWhenObscured(false);

        relevantFirebaseObjectsHelperListener = new RelevantFirebaseObjectsHelper.RelevantFirebaseObjectsHelperListener() {
            @Override
            public void relevantFirebaseObjectsHelperDidFinishInitialLoad(ArrayList<FirebaseObjectsHolder> firebaseObjectsHolders, RelevantFirebaseObjectsHelper sender) {
                // The initial load replaces all tracked holders, and each holder gets the shared
                // change listener, so any later add, remove or update also triggers reload.
                currentFirebaseObjectsHolders.clear();
                for (FirebaseObjectsHolder firebaseObjectsHolder : firebaseObjectsHolders) {
                    currentFirebaseObjectsHolders.add(firebaseObjectsHolder);
                    // The anonymous class reads the field when the callback runs, so it sees the
                    // listener assigned below; the helper is only created after that assignment.
                    firebaseObjectsHolder.allActivityListener = firebaseObjectsHolderAllActivityListener;
                }
                reload();
            }

            @Override
            public void relevantFirebaseObjectsHelperDidAddFirebaseObjectsHolderAfterInitialLoad(FirebaseObjectsHolder firebaseObjectsHolder, RelevantFirebaseObjectsHelper sender) {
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
        // Without a map id no helper is created, so map stays null and no pins are ever drawn.
        if (appDisplayView.mapId() != null) {
            currentFirebaseObjectsHolders.clear();
            ArrayList<FirebaseQueryTracker> firebaseQueryTrackers = new ArrayList<FirebaseQueryTracker>();
            // A single tracker for the Map with this id, which is why reload only looks at the
            // first Map object.
            firebaseQueryTrackers.add(new FirebaseQueryTracker(Map.class, Map.class, appDisplayView.mapId()));
            relevantFirebaseObjectsHelper = new RelevantFirebaseObjectsHelper(firebaseQueryTrackers, relevantFirebaseObjectsHelperListener, true);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The list screen returns the chosen location's key in the "locationId" extra.
                locationIdSelected = data.getStringExtra("locationId");
                for (Location location : map.locations()) {
                    if (location.key.equals(locationIdSelected) && location.widthPercentage != null && location.heightPercentage != null) {
                        // Zooms to twice the size, centred on the location's fractional
                        // coordinates, then redraws; the first matching location ends the loop.
                        mapImage.setZoom(2.0f, location.widthPercentage.floatValue(), location.heightPercentage.floatValue());
                        drawPins();
                        return;
                    }
                }
            }
        }
    }
    /**
     * Finds the holder for Map objects and uses its first object as the current map.
     */
    void reload() {
        Log.d("MAPDAT", "reload");
        FirebaseObjectsHolder mapsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(Map.class, currentFirebaseObjectsHolders);
        if (mapsHolder != null && mapsHolder.allObjects().size() > 0 && mapsHolder.allObjects().get(0) instanceof Map) {
            map = (Map) mapsHolder.allObjects().get(0);
            // Loads the image only when it has not yet rendered, so database updates do not reload
            // it; pins are drawn once Picasso reports success.
            if (map.imageUrl != null && mapImage.hasRendered() == false) {
                Picasso.with(EventCastApplication.getContext()).load(map.imageUrl).into(mapImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d("MAPDAT", "calling drawPins()");
                        drawPins();
                    }

                    @Override
                    public void onError() {
                        Log.d("MAPDAT", "an error?");
                    }
                });

            } else if (mapImage.hasRendered()) {
                // The image is already showing, so only the pins are redrawn to reflect the
                // changed data.
                drawPins();
            }
            Log.d("MAPDAT","has rendered, moving on");
        }

    }

    @Override
    public void pinDidBecomeSelected(Pin pin) {
        // Hides the detail of every pin except the one just selected, so at most one detail stays
        // open through this path.
        for (Pin aPin : pins) {
            if (aPin == pin) {
                Log.d("MAPDAT", "found the pin");
                continue;
            }
            Log.d("MAPDAT", "different pin");
            aPin.showDetail(false);
        }
        Log.d("MAPDAT", "animate someday?");
    }

    @Override
    public void pinDetailWasSelected(Pin pin){
        Intent myIntent = new Intent(getActivity(), LocationDetailActivity.class);
        Location location = pin.getLocation();
        // The pin's Location travels to the detail screen in the "location" extra.
        myIntent.putExtra("location", location); //Optional parameters
        getActivity().startActivity(myIntent);
    }

    public void drawPins() {
        searchButton.setVisibility(View.VISIBLE);
        Log.d("MAPDAT", "drawPins called");
        // Clear previously drawn pins, keeping the first and last children of pinView.
        pinView.removeViews(1, pinView.getChildCount() - 2);
        pins.clear();
        //from here we need to make a view which contains the pins, and then add them to the pinView with the the regular image at the bottom.
        RectF currentRect = mapImage.getZoomedRect();
        Log.d("MAPDAT", "currentRect: " + currentRect);
        if (Float.isNaN(currentRect.left)) {
            currentRect = new RectF(0, 0, 1, 1);
            Log.d("MAPDAT", "detected NaN currentRect: " + currentRect);
        }
        Log.d("MAPDAT", "viewWidth from mapImage is " + mapImage.getViewWidth());
        Log.d("MAPDAT", "viewHeight from mapImage is " + mapImage.getViewHeight());
        // Pin positions scale to pinView's current size, not to the bitmap's pixel size.
        mapImageWidth = pinView.getWidth();
        mapImageHeight = pinView.getHeight();
        for (Location location : map.locations()) {
            // Locations without both coordinates have no place on the map and get no pin.
            if (location.widthPercentage == null || location.heightPercentage == null) {
                continue;
            }
            if (currentRect.contains(location.widthPercentage.floatValue(), location.heightPercentage.floatValue())) {
                float xPct = location.widthPercentage.floatValue();
                float yPct = location.heightPercentage.floatValue();
                // Maps the fraction inside the visible rect to pixels, e.g. rect left 0.25 and
                // width 0.5 with xPct 0.5 on an 800-wide view gives 800 × (0.25 / 0.5) = 400, the
                // middle.
                Float xCenter = (mapImageWidth) * ((xPct - currentRect.left) / currentRect.width());
                Float yCenter = (mapImageHeight) * ((yPct - currentRect.top) / currentRect.height());
                Pin aPin = new Pin(this.getContext(), location, this, xCenter, yCenter);
                // Adds the view to the layout
                if (location.key.equals(locationIdSelected)) {
                    aPin.showDetail(true);
                    locationIdSelected = "";
                }
                pinView.addView(aPin, 0);
                pins.add(aPin);
                aPin.bringToFront();

            } else {
                Log.d("MAPDAT", "does not contain location " + location.name);
            }

        }
        // Raised last so that no newly added pin covers the search button.
        searchButton.bringToFront();
    }

    @Override
    public void onMove() {
        // Every pan or zoom of the image rebuilds all pins for the new visible rect.
        drawPins();
    }
}
