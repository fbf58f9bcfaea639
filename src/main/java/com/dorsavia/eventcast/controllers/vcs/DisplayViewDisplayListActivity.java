/*
 * Opens a full-screen list for one display view. It reads the view from the launching intent,
 * shows its title in the toolbar text, and places a DisplayViewDisplayListFragment for it in
 * R.id.frame2.
 */
package com.dorsavia.eventcast.controllers.vcs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;

public class DisplayViewDisplayListActivity extends FragmentActivity {

    public App.Display.View appDisplayView;
    public TextView textView;
    public Toolbar toolbar;

    public DisplayViewDisplayListActivity () {
        super();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display_view_display_list);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        textView = (TextView) findViewById(R.id.textView);

        Intent intent = this.getIntent();
        // Extras must hold a serializable under "appDisplayView", as DisplayExtendedGridsFragment
        // sends; without any extras getExtras returns null and this line throws.
        appDisplayView = (App.Display.View) intent.getExtras().getSerializable("appDisplayView");

        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(19);
        textView.setText(appDisplayView.title);



        DisplayViewDisplayListFragment fragment = new DisplayViewDisplayListFragment();
        // The fragment gets the view through its field before the transaction, and replace swaps
        // out any fragment already in the frame.
        fragment.appDisplayView = appDisplayView;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame2, fragment,fragment.getClass().getName())
                .commit();


    }




}
