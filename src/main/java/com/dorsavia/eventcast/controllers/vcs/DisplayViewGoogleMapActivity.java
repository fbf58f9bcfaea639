/*
 * Opens a map screen from intent extras. It reads a map id, a selected location id and a
 * search-button flag, and places a DisplayViewGoogleMapFragment set up with them in R.id.frame2.
 */
package com.dorsavia.eventcast.controllers.vcs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;

public class DisplayViewGoogleMapActivity extends FragmentActivity {

    public App.Display.View appDisplayView;


    public DisplayViewGoogleMapActivity () {
        super();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display_view_google_map);




        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();

        String mapId = bundle.getString("mapId");
        String locationIdSelected = bundle.getString("locationIdSelected");
        // The flag defaults to false when the extra is absent.
        boolean hideSearchButton = bundle.getBoolean("hideSearchButton", false);


        // Both ids are required; if either is missing no fragment is added and the frame stays
        // empty.
        if (mapId != null && locationIdSelected != null ) {

            DisplayViewGoogleMapFragment fragment = new DisplayViewGoogleMapFragment();
            fragment.mapId = mapId;
            fragment.locationIdSelected = locationIdSelected;
            fragment.hideSearchButton = hideSearchButton;

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame2, fragment, fragment.getClass().getName())
                    .commit();

        }







    }




}
