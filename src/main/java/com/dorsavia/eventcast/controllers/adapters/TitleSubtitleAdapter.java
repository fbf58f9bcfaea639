/*
 * Base for single-row adapters that fill a title and an optional subtitle from row_title_subtitle.
 * Subclasses supply getItem plus the title() and subtitle() texts. getView pulls both texts on
 * every call and caches the two labels in a ViewHolderRowTitleSubtitle tag.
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

/**
 * One row with a title and, when there is one, a subtitle: the row of the game, performer, person,
 * resource and speaker adapters.
 */
public abstract class TitleSubtitleAdapter extends BaseAdapter {

    public static class ViewHolderRowTitleSubtitle {
        public TextView titleLabel;
        public TextView subtitleLabel;
    }

    private LayoutInflater mInflater;

    TitleSubtitleAdapter() {
        mInflater = (LayoutInflater)EventCastApplication.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Called on every getView, so the texts follow the current state of the subclass's object.
     */
    abstract String title();

    abstract String subtitle();

    @Override
    public int getCount() {
        return 1;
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

        holder.titleLabel.setText(title());
        // subtitle() must return a non-null string because equals is called on it. An empty string
        // sets GONE rather than INVISIBLE, so the row collapses to the title alone. VISIBLE is set
        // in the other case so a recycled row that hid its subtitle shows it again.
        String subtitle = subtitle();
        holder.subtitleLabel.setText(subtitle);
        holder.subtitleLabel.setVisibility(subtitle.equals("") ? View.GONE : View.VISIBLE);

        return convertView;
    }
}
