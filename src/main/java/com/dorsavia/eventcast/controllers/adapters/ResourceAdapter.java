package com.dorsavia.eventcast.controllers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.ResourceVM;

public class ResourceAdapter extends BaseAdapter {

    public static class ViewHolderRowTitleSubtitle {
        public TextView titleLabel;
        public TextView subtitleLabel;
    }

    private LayoutInflater mInflater;

    ResourceVM object;

    public ResourceAdapter(ResourceVM object) {
        mInflater = (LayoutInflater)EventCastApplication.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.object = object;
    }

    // One row: the resource's title and information
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public ResourceVM getItem(int position) {
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderRowTitleSubtitle holder;

        if (convertView == null) {
            holder = new ViewHolderRowTitleSubtitle();
            convertView = mInflater.inflate(R.layout.row_title_subtitle, null);
            holder.titleLabel = (TextView) convertView.findViewById(R.id.titleLabel);
            holder.subtitleLabel = (TextView) convertView.findViewById(R.id.subtitleLabel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderRowTitleSubtitle) convertView.getTag();
        }

        holder.titleLabel.setText(object.resourceTitle());
        String subtitle = object.resourceInformation();
        holder.subtitleLabel.setText(subtitle);
        holder.subtitleLabel.setVisibility(subtitle.equals("") ? View.GONE : View.VISIBLE);

        return convertView;
    }
}
