/*
 * Renders a LocationDetailVM as a list with one row per item in its objects() list.
 * getItemViewType maps each item's runtime class to a banner, subtitle or paragraph row type.
 * getView uses that type to pick a layout, reuse or create the matching holder, and cast the item
 * back to its view model to fill in the text. getCount, getItem and getItemViewType all read
 * objects() on every call, so nothing about the items is cached between calls.
 */
package com.dorsavia.eventcast.controllers.adapters.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.view_model.basic.BannerVM;
import com.dorsavia.eventcast.view_model.basic.ParagraphVM;
import com.dorsavia.eventcast.view_model.basic.SubtitleVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.details.LocationDetailVM;

import java.util.TreeSet;

public class LocationDetailAdapter extends BaseAdapter {

    /**
     * Each holder caches the TextView of one row layout in the row's tag, so rebinding a recycled
     * row skips findViewById.
     */
    public static class ViewHolderRowBanner {
        public TextView titleLabel;
    }

    public static class ViewHolderRowSubtitle {
        public TextView subtitleLabel;
    }

    public static class ViewHolderRowParagraph {
        public TextView textLabel;
    }

    private static final int TYPE_BANNER_ROW = 0;
    private static final int TYPE_SUBTITLE_ROW = 1;
    private static final int TYPE_PARAGRAPH_ROW = 2;
    /**
     * Equals 3; getViewTypeCount returns it so the list keeps a separate recycle pool per layout,
     * and every type constant must stay below it.
     */
    private static final int TYPE_MAX_COUNT = TYPE_PARAGRAPH_ROW + 1;
    private TreeSet mSeparatorsSet = new TreeSet();
    private LayoutInflater mInflater;

    LocationDetailVM object;

    public LocationDetailAdapter(LocationDetailVM object) {
        mInflater = (LayoutInflater)EventCastApplication.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.object = object;
    }

    @Override
    public int getCount() {
        return object.objects().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything unrecognised is treated as a paragraph row
        int type = TYPE_PARAGRAPH_ROW;

        // The checks run in order, so an item that is an instance of more than one of these
        // classes takes the first matching type.
        if(getItem(position) instanceof BannerVM){
            type = TYPE_BANNER_ROW;
        }
        else if(getItem(position) instanceof SubtitleVM){
            type = TYPE_SUBTITLE_ROW;
        }
        else if(getItem(position) instanceof ParagraphVM){
            type = TYPE_PARAGRAPH_ROW;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return object.objects().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id shifts when earlier items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        if(type == TYPE_BANNER_ROW){
            ViewHolderRowBanner holder;

            // Inflates and caches a holder only when no recycled view is offered; a recycled view
            // for this type carries a banner holder in its tag, which keeps the cast valid.
            if (convertView == null) {
                holder = new ViewHolderRowBanner();
                convertView = mInflater.inflate(R.layout.row_banner, null);
                holder.titleLabel = (TextView) convertView.findViewById(R.id.titleLabel);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderRowBanner) convertView.getTag();
            }

            BannerVM vm = (BannerVM)getItem(position);
            holder.titleLabel.setText(vm.title);
        }
        else if(type == TYPE_SUBTITLE_ROW) {
            ViewHolderRowSubtitle holder;

            if (convertView == null) {
                holder = new ViewHolderRowSubtitle();
                convertView = mInflater.inflate(R.layout.row_subtitle, null);
                holder.subtitleLabel = (TextView) convertView.findViewById(R.id.subtitleLabel);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderRowSubtitle) convertView.getTag();
            }

            SubtitleVM vm = (SubtitleVM)getItem(position);
            holder.subtitleLabel.setText(vm.subtitle);
        }
        else if(type == TYPE_PARAGRAPH_ROW){
            ViewHolderRowParagraph holder;

            if (convertView == null) {
                holder = new ViewHolderRowParagraph();
                convertView = mInflater.inflate(R.layout.row_paragraph, null);
                holder.textLabel = (TextView) convertView.findViewById(R.id.textLabel);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderRowParagraph) convertView.getTag();
            }

            // Items that reach this branch through the default type must still be ParagraphVM
            // instances for this cast to succeed.
            ParagraphVM vm = (ParagraphVM)getItem(position);
            holder.textLabel.setText(vm.paragraph);
        }

        return convertView;
    }
}
