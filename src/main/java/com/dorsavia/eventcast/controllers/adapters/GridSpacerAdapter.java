/*
 * Produces one blank View sized by the same 10 dp spacing and two-per-row formula as an
 * AppDisplayViewGroupAdapter cell, and reports it as disabled. The view is built once and kept
 * when it is offered back for reuse.
 */
package com.dorsavia.eventcast.controllers.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

// One empty, non-clickable grid cell: fills the odd last cell of a row so the next header starts a new row
public class GridSpacerAdapter extends BaseAdapter {

    int gridSpacing = 10;
    private Activity activity;

    public GridSpacerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // No data lies behind the spacer.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // This and isEnabled both return false, so the list treats the cell as one that cannot be
        // clicked or selected.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new View(activity);

            // Same size as an AppDisplayViewGroupAdapter cell
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int spacingPixels = Math.round(gridSpacing * metrics.density);
            // Example: 720 px at density 2 gives 20 px spacing and a (720 - 60) / 2 = 330 px cell.
            // The formula must match AppDisplayViewGroupAdapter's for the spacer to line up with
            // the cell beside it.
            int size = (metrics.widthPixels - (spacingPixels * 3)) / 2;
            convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        return convertView;
    }
}
