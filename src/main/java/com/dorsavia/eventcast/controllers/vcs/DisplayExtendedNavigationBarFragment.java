/*
 * Lets the user pick one of several view groups from a toolbar spinner and shows the matching
 * sub-fragment in a child container. reset stores the fragments, groups and titles, and before the
 * view exists it leaves resetActual to onViewCreated. onViewCreated gives the container an id
 * derived from this fragment's tag, and each spinner selection replaces the child fragment in that
 * container. The fragments list must line up with the titles by position.
 */
package com.dorsavia.eventcast.controllers.vcs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.dorsavia.eventcast.CustomSpinnerAdapter;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;

import java.util.ArrayList;

public class DisplayExtendedNavigationBarFragment extends Fragment {

    private Spinner spinner_nav;

    private ArrayList<String> appDisplayViewGroupTitles;
    private ArrayList<App.Display.ViewGroup> appDisplayViewGroups;
    private Fragment selectedFragments;
    private String selectedAppDisplayViewGroupId;

    private Boolean viewHasBeenCreated = false;
    private Boolean resetOccuredBeforeViewWasCreated = false;

    public DisplayExtendedNavigationBarFragment () {
        super();
    }

    /**
     * Each entry must be a DisplayExtendedNavigationBarSubFragment, because the selection listener
     * casts to that type.
     */
    private ArrayList<Fragment> fragments;

    private Toolbar toolbar;

    public void reset(ArrayList<Fragment> fragments, ArrayList<App.Display.ViewGroup> appDisplayViewGroups, ArrayList<String> appDisplayViewGroupTitles) {
        this.fragments = fragments;
        this.appDisplayViewGroups = appDisplayViewGroups;
        this.appDisplayViewGroupTitles = appDisplayViewGroupTitles;

        if (viewHasBeenCreated) {
            resetActual(this.fragments,this.appDisplayViewGroups,this.appDisplayViewGroupTitles);
        } else {
            resetOccuredBeforeViewWasCreated = true;
        }
    }

    public void resetActual(ArrayList<Fragment> fragments, ArrayList<App.Display.ViewGroup> appDisplayViewGroups, ArrayList<String> appDisplayViewGroupTitles) {


        CustomSpinnerAdapter spinAdapter = new CustomSpinnerAdapter(getActivity().getApplicationContext(), appDisplayViewGroupTitles);
        spinner_nav.setAdapter(spinAdapter);



        // With one title or none the spinner is disabled, since there is nothing to switch to.
        if (appDisplayViewGroupTitles.size() > 1) {
            spinner_nav.setEnabled(true);
            spinner_nav.setClickable(true);
        } else {
            spinner_nav.setEnabled(false);
            spinner_nav.setClickable(false);
        }

        // Each reset installs a fresh listener, which reads the fragments field rather than the
        // parameter, so it follows later resets.
        spinner_nav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(
                    AdapterView<?> spinner, View v, int position, long id) {
                String sel = spinner.getItemAtPosition(position).toString();

                // The spinner position indexes the fragments list directly; a fragment of another
                // type throws ClassCastException.
                DisplayExtendedNavigationBarSubFragment newFragment = (DisplayExtendedNavigationBarSubFragment)DisplayExtendedNavigationBarFragment.this.fragments.get(position);

                // The child container's id is derived from this fragment's numeric tag
                getChildFragmentManager().beginTransaction()
                        .replace(Integer.parseInt(getTag()) + 812, newFragment,newFragment.getClass().getName())
                        .commit();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_display_extended_navigation_bar, container, false);
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FrameLayout frameLayout = (FrameLayout) getView().findViewById(R.id.frame2);

        Log.d("PAINT","TAG:" + getTag());

        if (getTag() == null) {

        }

        // The tag must be a decimal integer string, or parseInt throws. Tag "3" gives id 815, the
        // same id the selection listener replaces into.
        frameLayout.setId(Integer.parseInt(getTag()) + 812);
        toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        spinner_nav = (Spinner) getView().findViewById(R.id.spinner_nav);

        // Set after the spinner and container are ready, since resetActual uses the spinner.
        viewHasBeenCreated = true;
        if (resetOccuredBeforeViewWasCreated) {
            resetActual(fragments,appDisplayViewGroups,appDisplayViewGroupTitles);
        }
    }



}
