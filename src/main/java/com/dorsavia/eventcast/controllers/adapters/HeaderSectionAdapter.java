/*
 * Renders one HeaderTitleVM as a single disabled subtitle row that heads a section. The row is
 * inflated from row_subtitle once, its TextView is kept in a holder in the view's tag for reuse,
 * and the title text is set again on every getView.
 */
package com.dorsavia.eventcast.controllers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.view_model.basic.HeaderTitleVM;

public class HeaderSectionAdapter extends BaseAdapter {

    public static class ViewHolderRowSubtitle {
        public TextView subtitleLabel;
    }

    private LayoutInflater mInflater;

    /**
     * The header shown; getItem returns it for every position.
     */
    HeaderTitleVM object;

    public HeaderSectionAdapter(HeaderTitleVM object) {
        mInflater = (LayoutInflater)EventCastApplication.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.object = object;
    }

    // One section header row
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public HeaderTitleVM getItem(int position) {
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Headers are not clickable
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Matches areAllItemsEnabled for the single position, because the list also asks isEnabled
        // per position.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderRowSubtitle holder;

        if (convertView == null) {
            holder = new ViewHolderRowSubtitle();
            // Inflated only when no row is offered for reuse; later calls take the holder from the
            // tag.
            convertView = mInflater.inflate(R.layout.row_subtitle, null);
            holder.subtitleLabel = (TextView) convertView.findViewById(R.id.subtitleLabel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderRowSubtitle) convertView.getTag();
        }

        // A null title shows as empty text, so a reused row never keeps its old text.
        holder.subtitleLabel.setText(object.title != null ? object.title : "");

        return convertView;
    }
}
