/*
 * Supplies a Spinner with titles from a caller-owned list. It inflates spinner_item for the closed
 * spinner and spinner_dropdown_item for each row of the open list, and fills both with the title
 * at the same position. The list is held by reference, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.dorsavia.eventcast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// The navigation bar's spinner of view-group titles
public class CustomSpinnerAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Position-indexed titles; getCount and getItem read them directly, so a position outside the
     * list's size throws.
     */
    private ArrayList<String> titles;

    public CustomSpinnerAdapter(Context context, ArrayList<String> titles) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public String getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a title only while the list order
        // is unchanged.
        return position;
    }

    // The selected title, white on the toolbar
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no view is offered for reuse; the cast below relies on the
            // layout's root being a TextView.
            convertView = mInflater.inflate(R.layout.spinner_item, null);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }

    // One row of the drop-down list
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Same reuse rule as getView, with the drop-down row layout.
            convertView = mInflater.inflate(R.layout.spinner_dropdown_item, null);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
