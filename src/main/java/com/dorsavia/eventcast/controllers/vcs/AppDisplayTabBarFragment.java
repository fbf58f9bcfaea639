/*
 * Hosts a list of fragments behind a bottom navigation bar and shows one of them at a time. reset
 * records the new fragments, titles and icon names. If onViewCreated has not yet found the bar,
 * the work waits and onViewCreated runs resetActual itself. resetActual removes fragments dropped
 * from the list, rebuilds the bar items, adds new fragments into R.id.frame and selects the first
 * tab. Tab presses call selectTab, which shows the chosen fragment and hides the rest, and every
 * transaction goes through the host's fragment manager, not a child manager.
 */
package com.dorsavia.eventcast.controllers.vcs;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.R;

import java.util.ArrayList;

public class AppDisplayTabBarFragment extends Fragment {


    private AHBottomNavigation bottomNavigation;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles;
    private ArrayList<String> iconNames;
    private int nextTag = 1; // the tag of the next tab added, never used before

    private Boolean viewHasBeenCreated = false;
    private Boolean resetOccuredBeforeViewWasCreated = false;

    public AppDisplayTabBarFragment () {
        super();
    }

    /**
     * The old fragments list is kept until resetActual runs, because its removal loop compares the
     * previous list with the new one.
     */
    public void reset(ArrayList<Fragment> fragments, ArrayList<String> titles, ArrayList<String> iconNames) {
        this.titles = titles;
        this.iconNames = iconNames;
        if (viewHasBeenCreated) {
            resetActual(fragments,this.titles,this.iconNames);
        } else {
            // With no view yet, nothing has been added, so the new list can replace the old one
            // directly.
            this.fragments = fragments;
            resetOccuredBeforeViewWasCreated = true;
        }
    }

    void resetActual(ArrayList<Fragment> fragments, ArrayList<String> titles, ArrayList<String> iconNames) {


        // Fragments present in both lists stay attached; only those dropped are removed, each in
        // its own transaction.
        for (Fragment frag: this.fragments) {
            if (fragments.contains(frag))
                continue;
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(frag);
            fragmentTransaction.commitAllowingStateLoss();
        }

        bottomNavigation.removeAllItems();

        for (int i=0;i<titles.size();i++) {
            // Titles and icon names pair by index, so iconNames needs at least as many entries as
            // titles. Icon name "home" looks up the drawable ic_home; a name with no such drawable
            // yields id 0.
            String mDrawableName = "ic_" + iconNames.get(i);
            int resID = EventCastApplication.getContext().getResources().getIdentifier(mDrawableName , "drawable", EventCastApplication.getContext().getPackageName());
            AHBottomNavigationItem item = new AHBottomNavigationItem(titles.get(i), resID);
            bottomNavigation.addItem(item);
        }

        Log.d("PAINT","IS THIS IT?");

        // Fragments already added, such as those kept from the previous list, are skipped so they
        // keep their tag and are not added twice.
        for (Fragment frag: fragments) {
            if (frag.isAdded())
                continue;
            // Tags are decimal strings from a counter that only grows, so the first fragment gets
            // "1" and the next "2". DisplayExtendedNavigationBarFragment parses its own tag as an
            // integer, which this numbering satisfies.
            getFragmentManager().beginTransaction().add(R.id.frame, frag,""+nextTag).commitAllowingStateLoss();
            nextTag++;
        }

        // Assigned only after the removal loop, which needed the old list.
        this.fragments = fragments;

        bottomNavigation.setCurrentItem(0);
        selectTab(0);



    }

    /**
     * An index past the end of the list does nothing. Otherwise one transaction shows the fragment
     * at that index and hides every other one.
     */
    void selectTab(int index) {
        if (fragments.size() > index) {
            Fragment fragment = fragments.get(index);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            for(Fragment frag: fragments) {
                if (frag == fragment) {
                    fragmentTransaction.show(fragment);
                } else {
                    fragmentTransaction.hide(frag);
                }
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_display_tab_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bottomNavigation = (AHBottomNavigation) getView().findViewById(R.id.bottom_navigation);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setDefaultBackgroundColor(Color.WHITE);
        bottomNavigation.setAccentColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        bottomNavigation.setInactiveColor(Color.GRAY);
        bottomNavigation.setBehaviorTranslationEnabled(false);

        // Set listeners
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Show the selected fragment

                selectTab(position);

                return true;
            }
        });

        bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
            @Override public void onPositionChange(int y) {
            }
        });

        // Set only after bottomNavigation is found, since resetActual uses it.
        viewHasBeenCreated = true;
        if (resetOccuredBeforeViewWasCreated) {
            resetActual(fragments,titles,iconNames);
        }
    }




}
