/*
 * Renders app display view groups as a sectioned grid under a bold title and opens an entry when
 * it is tapped. reset stores the groups, title and tab flag, and it defers to onViewCreated while
 * the views are not yet found. resetActual then rebuilds the grid. reloadCollectionView turns the
 * groups into CollectionViewSection objects, and performUpdates flattens them into header and
 * group view models, wraps each in its own adapter and merges them into one MergeAdapter on the
 * GridView. A tap on a display view opens its external address or, for type "list", starts
 * DisplayViewDisplayListActivity.
 */
package com.dorsavia.eventcast.controllers.vcs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.controllers.adapters.AppDisplayViewGroupAdapter;
import com.dorsavia.eventcast.controllers.adapters.GridSpacerAdapter;
import com.dorsavia.eventcast.controllers.adapters.HeaderSectionAdapter;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.other_objects.CollectionViewSection;
import com.dorsavia.eventcast.view_model.basic.HeaderTitleVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.AppDisplayViewGroupVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.AppDisplayViewVM;

import java.util.ArrayList;

public class DisplayExtendedGridsFragment extends Fragment {

    public GridView gridView;
    public TextView textView;

    private String title;

    private Boolean viewHasBeenCreated = false;
    private Boolean resetOccuredBeforeViewWasCreated = false;

    public DisplayExtendedGridsFragment () {
        super();
    }

    public Toolbar toolbar;


    /**
     * Replaced by reference on each reset; reloadCollectionView reads it.
     */
    public ArrayList<App.Display.ViewGroup> appDisplayViewGroups = new ArrayList<App.Display.ViewGroup>();
    private Boolean inATab = false;

    public void reset(ArrayList<App.Display.ViewGroup> appDisplayViewGroups,String title,Boolean inATab) {
        this.appDisplayViewGroups = appDisplayViewGroups;
        this.title = title;
        this.inATab = inATab;
        if (viewHasBeenCreated) {
            resetActual(this.appDisplayViewGroups,this.title,this.inATab);
        } else {
            resetOccuredBeforeViewWasCreated = true;
        }
    }

    public void resetActual(ArrayList<App.Display.ViewGroup> appDisplayViewGroups, String title, Boolean inATab) {

        reloadCollectionView();

        // Outside a tab the toolbar is detached from its LinearLayout parent; the getParent check
        // lets a later reset skip the removal once it is gone.
        if (inATab == false && toolbar.getParent() != null) {
            LinearLayout layout = (LinearLayout) toolbar.getParent();
            layout.removeView(toolbar);
        }

        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(Color.WHITE);
        // Size is in scaled pixels, the unit TextView.setTextSize uses for a plain number.
        textView.setTextSize(19);
        textView.setText(title);

    }

    ArrayList<CollectionViewSection> collectionViewSections = new ArrayList<CollectionViewSection>();

    void reloadCollectionView() {

        collectionViewSections.removeAll(collectionViewSections);
        // With null groups performUpdates is not reached, so the grid keeps whatever adapter it
        // had.
        if (appDisplayViewGroups != null) {
            collectionViewSections = CollectionViewSection.collectionViewSectionsForAppDisplayViewGroups(appDisplayViewGroups);
            performUpdates();
        }
    }


    void performUpdates() {

        ArrayList<Object> objects = new ArrayList<Object>();
        // A section with a header title contributes its HeaderTitleVM before its own objects,
        // giving one flat ordered list.
        for (CollectionViewSection collectionViewSection:collectionViewSections) {

            if (collectionViewSection.headerTitle != null) {
                objects.add(new HeaderTitleVM(collectionViewSection.headerTitle,collectionViewSection.appDisplayViewListSection));
            }

            objects.addAll(collectionViewSection.objects);
        }
        ArrayList<BaseAdapter> adapters = new ArrayList<BaseAdapter>();

        // Counts grid cells placed since the last header, so that each header can start on an even
        // position.
        int cellsSinceHeader = 0;
        for (Object object:objects) {

            if (object instanceof HeaderTitleVM) {
                // An odd count means the last row is half filled, so a spacer is added first.
                // Example: a group with 3 cells after a header gives 3 % 2 = 1 and one spacer; the
                // first header sees 0 and gets none.
                if (cellsSinceHeader % 2 != 0) {

                    GridSpacerAdapter gridSpacerAdapter = new GridSpacerAdapter(getActivity());
                    adapters.add(gridSpacerAdapter);

                }

                HeaderSectionAdapter headerSectionAdapter = new HeaderSectionAdapter(((HeaderTitleVM) object));
                adapters.add(headerSectionAdapter);

                // An empty companion header follows each real one, so every header takes two
                // cells.
                HeaderSectionAdapter headerSectionAdapterTwo = new HeaderSectionAdapter(new HeaderTitleVM("",null));
                adapters.add(headerSectionAdapterTwo);

                cellsSinceHeader = 0;
            } else if (object instanceof AppDisplayViewGroupVM) {
                AppDisplayViewGroupAdapter appDisplayViewGroupAdapter = new AppDisplayViewGroupAdapter(((AppDisplayViewGroupVM)object),getActivity());
                adapters.add(appDisplayViewGroupAdapter);
                // A group adds the number of items it exposes; a group with 5 items raises the
                // count by 5.
                cellsSinceHeader=cellsSinceHeader+((AppDisplayViewGroupVM) object).objects().size();
            }

        }

        // The merged adapter presents all section adapters to the grid as one list of positions.
        final MergeAdapter mergeAdapter = new MergeAdapter();

        for (BaseAdapter adapter:adapters) {
            mergeAdapter.addAdapter(adapter);
        }


        int index = gridView.getFirstVisiblePosition();
        View v = gridView.getChildAt(0);
        int top = (v == null) ? 0 : (v.getTop() - gridView.getPaddingTop());

        gridView.setAdapter(mergeAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Only display view items react; headers, spacers and other items fall through.
                if (mergeAdapter.getItem(position) instanceof AppDisplayViewVM) {
                    AppDisplayViewVM appDisplayViewVM = ((AppDisplayViewVM)mergeAdapter.getItem(position));

                    // An external address takes precedence over the view's type.
                    if (appDisplayViewVM.appDisplayView.externalOverrideUrl != null) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(appDisplayViewVM.appDisplayView.externalOverrideUrl));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no installed app opens this address: the screen stays
                        }

                    } else {

                        if (appDisplayViewVM.appDisplayView.type.equals("list")) {
                            Intent myIntent = new Intent(getActivity(), DisplayViewDisplayListActivity.class);
                            // The view is sent as an extra under "appDisplayView", the key
                            // DisplayViewDisplayListActivity reads back.
                            myIntent.putExtra("appDisplayView", appDisplayViewVM.appDisplayView);
                            getActivity().startActivity(myIntent);
                        } else if (appDisplayViewVM.appDisplayView.type.equals("google_map")) {
                        }
                    }
                }
            }
        });


    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_display_extended_grids, container, false);
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridView = (GridView) getView().findViewById(R.id.gridview);
        textView = (TextView) getView().findViewById(R.id.textView);
        toolbar = (Toolbar) getView().findViewById(R.id.toolbar);

        // Set only after all three views are found, since resetActual uses them.
        viewHasBeenCreated = true;
        if (resetOccuredBeforeViewWasCreated) {
            resetActual(appDisplayViewGroups,title,inATab);
        }
    }



}
