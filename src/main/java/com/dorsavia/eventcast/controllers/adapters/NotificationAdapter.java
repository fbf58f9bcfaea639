/*
 * Renders one NotificationVM as a single list row showing its title, display date and message. The
 * row is inflated from row_notification, and its labels are cached in a ViewHolderRowNotification
 * stored as the view's tag, so a recycled view skips the lookups. The public largeDisplay flag is
 * read on every getView and isEnabled call, so it switches both the text sizing and whether the
 * row accepts taps. Set it before the list draws the row; otherwise the change only shows on the
 * next getView.
 */
package com.dorsavia.eventcast.controllers.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.NotificationVM;

public class NotificationAdapter extends BaseAdapter {

    public static class ViewHolderRowNotification {
        public TextView titleLabel;
        public TextView dateLabel;
        public TextView messageLabel;
    }

    // true: shown big and unclipped as the header of NotificationDetailActivity
    public boolean largeDisplay = false;

    private LayoutInflater mInflater;

    /**
     * The single item behind the row; getItem ignores its argument and returns it.
     */
    NotificationVM object;

    public NotificationAdapter(NotificationVM object) {
        mInflater = (LayoutInflater)EventCastApplication.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.object = object;
    }

    // One notification row
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public NotificationVM getItem(int position) {
        return object;
    }

    @Override
    public long getItemId(int position) {
        // With one row the list asks only for position 0, giving id 0.
        return position;
    }

    // In largeDisplay mode the row is the detail screen's header: tapping it must not reopen the notification
    @Override
    public boolean areAllItemsEnabled() {
        return !largeDisplay;
    }

    @Override
    public boolean isEnabled(int position) {
        return !largeDisplay;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderRowNotification holder;

        if (convertView == null) {
            holder = new ViewHolderRowNotification();
            convertView = mInflater.inflate(R.layout.row_notification, null);
            holder.titleLabel = (TextView) convertView.findViewById(R.id.titleLabel);
            holder.dateLabel = (TextView) convertView.findViewById(R.id.dateLabel);
            holder.messageLabel = (TextView) convertView.findViewById(R.id.messageLabel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderRowNotification) convertView.getTag();
        }

        holder.titleLabel.setText(object.notificationTitle());
        holder.dateLabel.setText(object.notificationDisplayDate());
        holder.messageLabel.setText(object.notificationMessage());

        // Both branches set all three properties because a recycled view keeps whatever the
        // previous call set. Without the else branch, a view drawn large would stay large and
        // unclipped after being reused for a normal row.
        if (largeDisplay) {
            holder.titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            holder.messageLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            holder.messageLabel.setMaxLines(Integer.MAX_VALUE);
        } else {
            holder.titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.messageLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.messageLabel.setMaxLines(2);
        }

        return convertView;
    }
}
