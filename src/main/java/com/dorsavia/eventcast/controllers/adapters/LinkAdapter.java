/*
 * Renders one LinkVM as a single row showing its title. The row is inflated from row_link once and
 * reused through a holder stored in the view's tag. Unlike HeaderSectionAdapter it keeps
 * BaseAdapter's default enabled state, so the row can receive taps.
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
import com.dorsavia.eventcast.view_model.firebase_objects.objects.LinkVM;

public class LinkAdapter extends BaseAdapter {

    public static class ViewHolderRowLink {
        public TextView titleLabel;
    }

    private LayoutInflater mInflater;

    /**
     * Held by reference; the title is read from it on every getView, so a later change appears
     * after a rebind.
     */
    LinkVM object;

    public LinkAdapter(LinkVM object) {
        mInflater = (LayoutInflater)EventCastApplication.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.object = object;
    }

    // One link row
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public LinkVM getItem(int position) {
        // Every position maps to the same view model.
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderRowLink holder;

        if (convertView == null) {
            holder = new ViewHolderRowLink();
            convertView = mInflater.inflate(R.layout.row_link, null);
            holder.titleLabel = (TextView) convertView.findViewById(R.id.titleLabel);
            convertView.setTag(holder);
        } else {
            // A reused row already carries its holder from the first inflate.
            holder = (ViewHolderRowLink) convertView.getTag();
        }

        // Set on every bind so a reused row shows this link's title.
        holder.titleLabel.setText(object.linkTitle());

        return convertView;
    }
}
