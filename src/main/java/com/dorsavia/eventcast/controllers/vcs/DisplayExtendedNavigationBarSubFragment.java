/*
 * Shows a list of fragments as swipeable pages under a sliding tab strip. onViewCreated installs
 * an empty pager adapter, styles the tabs, and then applies any reset that arrived earlier. Each
 * resetActual builds a new SampleFragmentPagerAdapter from the given fragments and titles and
 * rebinds the tabs to the pager. The pages are child fragments of this fragment.
 */
package com.dorsavia.eventcast.controllers.vcs;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.SlidingTabLayout;

import java.util.ArrayList;

public class DisplayExtendedNavigationBarSubFragment extends Fragment {

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager viewPager;

    private Boolean viewHasBeenCreated = false;
    private Boolean resetOccuredBeforeViewWasCreated = false;

    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;

    public void reset(ArrayList<Fragment> fragments, ArrayList<String> titles) {
        this.fragments = fragments;
        this.titles = titles;

        if (viewHasBeenCreated) {
            resetActual(this.fragments,this.titles);
        } else {
            resetOccuredBeforeViewWasCreated = true;
        }
    }

    public void resetActual(ArrayList<Fragment> fragments, ArrayList<String> titles) {
        viewPager.setAdapter(new SampleFragmentPagerAdapter(fragments,titles));
        // Tabs are rebound after the new adapter is set so they reflect its pages.
        mSlidingTabLayout.setViewPager(viewPager);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_display_extended_navigation_bar_sub, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        viewPager = (ViewPager) getView().findViewById(R.id.pager);
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        ArrayList<String> titles = new ArrayList<String>();
        // Until a reset arrives the pager has zero pages.
        viewPager.setAdapter(new SampleFragmentPagerAdapter(fragments,titles));
        mSlidingTabLayout = (SlidingTabLayout) getView().findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        // The indicator is white for every position.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.WHITE;
            }
        });

        viewHasBeenCreated = true;
        if (resetOccuredBeforeViewWasCreated) {
            resetActual(this.fragments,this.titles);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Serves pages straight from the given lists, which it holds by reference; titles must be at
     * least as long as fragments.
     */
    public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> aFragments;
        ArrayList<String> aTitles;
        public SampleFragmentPagerAdapter(ArrayList<Fragment> fragments, ArrayList<String> titles) {
            // The child fragment manager makes each page a child of this fragment.
            super(getChildFragmentManager());
            aFragments = fragments;
            aTitles = titles;
        }

        @Override
        public int getCount() {
            return aFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return aFragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter finds pages it added earlier by this id. Keying on the
            // fragment's hashCode instead of its position means a new fragment at an old position
            // is added rather than matched to the previous one.
            return aFragments.get(position).hashCode();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return aTitles.get(position);
        }

    }

}
