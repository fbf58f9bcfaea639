/*
 * Presents one UserSettingVM as a two-row list: row 0 shows the setting's title and row 1 lists
 * the titles of its selected values. getCount and getViewTypeCount both return TYPE_MAX_COUNT, so
 * the list always holds exactly one row of each kind, and getItemViewType chooses the kind from
 * the position alone. getView inflates a layout only when no recycled row is offered, caches its
 * child views in a holder kept as the view's tag, and refills text and background on every bind.
 */
package com.dorsavia.eventcast.controllers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.UserSettingVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.UserSettingValueVM;

import java.util.TreeSet;

public class UserSettingAdapter extends BaseAdapter {

    /**
     * Caches the subtitle row's label in the view tag, so a recycled row skips findViewById.
     */
    public static class ViewHolderRowSubtitle {
        public TextView subtitleLabel;
    }

    /**
     * Caches the values row's label and the container whose background shows whether the setting
     * is display-only.
     */
    public static class ViewHolderRowUserSetting {
        public TextView titleLabel;
        public LinearLayout linearLayout;
    }

    private static final int TYPE_SUBTITLE_ROW = 0;
    private static final int TYPE_USER_SETTING_ROW = 1;
    /**
     * Equals 2, one past the highest type constant; it serves as both the row count and the
     * view-type count.
     */
    private static final int TYPE_MAX_COUNT = TYPE_USER_SETTING_ROW + 1;
    private TreeSet mSeparatorsSet = new TreeSet();
    private LayoutInflater mInflater;

    UserSettingVM object;

    public UserSettingAdapter(UserSettingVM object) {
        mInflater = (LayoutInflater)EventCastApplication.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.object = object;
    }

    // One subtitle row followed by one row listing the selected values
    @Override
    public int getCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Position 0 is the subtitle; given getCount, the only other position, 1, is the values
        // row.
        if(position == 0){
            type = TYPE_SUBTITLE_ROW;
        } else {
            type = TYPE_USER_SETTING_ROW;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public UserSettingVM getItem(int position) {
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        if(type == TYPE_SUBTITLE_ROW) {
            ViewHolderRowSubtitle holder;

            // With no recycled view the layout is inflated and its holder built; otherwise the
            // holder is read back from the tag, which is the right class because the list recycles
            // rows only within one view type.
            if (convertView == null) {
                holder = new ViewHolderRowSubtitle();
                convertView = mInflater.inflate(R.layout.row_subtitle, null);
                holder.subtitleLabel = (TextView) convertView.findViewById(R.id.subtitleLabel);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderRowSubtitle) convertView.getTag();
            }

            holder.subtitleLabel.setText(object.userSettingTitle());
        }
        else if(type == TYPE_USER_SETTING_ROW){
            ViewHolderRowUserSetting holder;

            if (convertView == null) {
                holder = new ViewHolderRowUserSetting();
                convertView = mInflater.inflate(R.layout.row_user_setting, null);
                holder.titleLabel = (TextView) convertView.findViewById(R.id.titleLabel);
                holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderRowUserSetting) convertView.getTag();
            }

            holder.titleLabel.setText("");

            // Joins the selected value titles with newlines, e.g. "A" and "B" become "A\nB"; the
            // empty check keeps a newline off the front.
            String str = "";
            if(object != null) {
                for (UserSettingValueVM usvvm : object.userSettingValuesSelected()) {
                    if (str.equals("")) {
                        str = usvvm.userSettingValueTitle();
                    } else {
                        str = str + "\n" + usvvm.userSettingValueTitle();
                    }
                }
            }
            // With no selected values, or no setting, the label reads "None" rather than staying
            // blank.
            if(str.equals("")){
                str = "None";
            }
            holder.titleLabel.setText(str);
            // Both branches set the background, so a recycled row never keeps the colour of the
            // setting it showed before.
            if(object.displayOnly){
                holder.linearLayout.setBackgroundResource(R.drawable.rounded_corner_grey_color_image_background);
            }
            else{
                holder.linearLayout.setBackgroundResource(R.drawable.rounded_corner_primary_color_image_background);
            }
        }

        return convertView;
    }
}
