/*
 * Shows a picker of locations taken from the static locations list and returns the chosen one's
 * key to the caller. onCreate copies that list once and builds a parallel list of names for a
 * plain ArrayAdapter. The click listener maps the tapped position back into the copy.
 */
package com.dorsavia.eventcast.controllers.vcs.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.model.firebase_objects.objects.Location;

import java.util.ArrayList;

/**
 * Lists the locations of a map by name. Callers fill {@link #locations} (already sorted) before
 * startActivityForResult; a tap returns RESULT_OK with the String extra "locationId" (the Location key).
 */
public class MapLocationListActivity extends Activity {

    /**
     * Static, so it is shared by every instance and outlives the activity; whatever it holds when
     * onCreate runs is what gets shown.
     */
    public static ArrayList<Location> locations = new ArrayList<Location>();

    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location_list);

        listView = (ListView) findViewById(R.id.listview);

        // The copy keeps positions stable, since later changes to the static list cannot shift the
        // rows under the names shown. A null list yields an empty screen, and a null name shows as
        // a blank row so indices still line up.
        final ArrayList<Location> shown = locations != null ? new ArrayList<Location>(locations) : new ArrayList<Location>();
        ArrayList<String> names = new ArrayList<String>();
        for (Location location : shown) {
            names.add(location.name != null ? location.name : "");
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Location location = shown.get(position);
                Log.d("MapLocationList", "selected " + location.key);
                Intent result = new Intent();
                result.putExtra("locationId", location.key);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
