/*
 * Lays out the values of one UserSettingDetailVM as square grid cells, one per entry of objects(),
 * each showing its userSettingValueTitle(). Count and items are read from objects() on every call,
 * so they track the current list. Cell size depends on the screen width, which is why the Activity
 * is kept: its window manager supplies the display metrics.
 */
package com.dorsavia.eventcast.controllers.adapters.details;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.UserSettingValueVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.details.UserSettingDetailVM;

// Grid of a setting's values. The cells hold nothing clickable, so the GridView's onItemClick receives the taps.
public class UserSettingDetailAdapter extends BaseAdapter {

    public static class ViewHolderCellUserSettingValue {
        public TextView titleLabel;
    }

    /**
     * Gap between cells in dp; it is converted to pixels with the display density before cells are
     * sized.
     */
    int gridSpacing = 10;
    private LayoutInflater mInflater;

    UserSettingDetailVM object;
    Activity activity;

    public UserSettingDetailAdapter(UserSettingDetailVM object, Activity activity) {
        mInflater = (LayoutInflater)EventCastApplication.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.object = object;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return object.objects().size();
    }

    @Override
    public Object getItem(int position) {
        return object.objects().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderCellUserSettingValue holder;

        if (convertView == null) {
            holder = new ViewHolderCellUserSettingValue();
            convertView = mInflater.inflate(R.layout.cell_user_setting_value, null);
            holder.titleLabel = (TextView) convertView.findViewById(R.id.titleLabel);

            // Two square cells per row, as in UserSettingPromptAdapter
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Example: density 2.0 and a 1080-pixel-wide screen give 20 spacing pixels and a side
            // of (1080 - 60) / 2 = 510 pixels, leaving three gaps across the two columns. The size
            // is set only when a cell is inflated; recycled cells keep it.
            int spacingPixels = Math.round(gridSpacing * metrics.density);
            int size = (metrics.widthPixels - (spacingPixels * 3)) / 2;
            convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderCellUserSettingValue) convertView.getTag();
        }

        // getItem returns Object, so the cast assumes every entry of objects() is a
        // UserSettingValueVM.
        UserSettingValueVM userSettingValueVM = (UserSettingValueVM) getItem(position);

        holder.titleLabel.setText(userSettingValueVM.userSettingValueTitle());

        return convertView;
    }
}
