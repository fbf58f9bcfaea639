/*
 * Renders one EventVM as a single list row with its name, date range, location, an optional status
 * badge and an optional schedule toggle. The adapter registers itself as the view model's
 * listener, so a badge change calls notifyDataSetChanged and the row is rebound. The toggle flips
 * the local isScheduled flag, writes the scheduled state and alert offset through the event, and
 * redraws at once. The flag is read from the view model only in the constructor.
 */
package com.dorsavia.eventcast.controllers.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.EventVM;

public class EventAdapter extends BaseAdapter implements EventVM.EventVMListener {

    public static class ViewHolderRowEvent {
        public TextView badgeLabel;
        public TextView titleLabel;
        public TextView eventDateLabel;
        public TextView eventLocationLabel;
        public RelativeLayout scheduleButtonView;
        public ImageView scheduleIconBackground;
        public ImageView scheduleIcon;
        public Button scheduleButton;
    }

    // 30 minutes before, in milliseconds (as in EventDetailAdapter)
    int ourScheduleButtonDefaultAlertOffest = -1800000;

    private LayoutInflater mInflater;

    /**
     * The single event shown; getItem returns it for every position.
     */
    EventVM object;
    Activity activity;
    // Shown state of the schedule button until the User_Event write comes back through Firebase
    boolean isScheduled;

    public EventAdapter(EventVM object, Activity activity) {
        mInflater = (LayoutInflater)EventCastApplication.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.object = object;
        this.activity = activity;
        // A null or false value from the view model both start the row as unscheduled.
        this.isScheduled = Boolean.TRUE.equals(object.eventIsScheduled());
        // The view model has one listener field, so only the most recently built adapter for this
        // EventVM gets badge callbacks.
        object.listener = this;
    }

    @Override
    public void eventVMBadgeChanged(EventVM eventVM, EventVM.EventBadge badge) {
        Log.d("Badge", "EventAdapter " + badge);
        // Only rebinds the row; getView reads eventBadge again from the view model.
        notifyDataSetChanged();
    }

    // One row per event
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public EventVM getItem(int position) {
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderRowEvent holder;

        if (convertView == null) {
            holder = new ViewHolderRowEvent();
            convertView = mInflater.inflate(R.layout.row_event, null);
            holder.badgeLabel = (TextView) convertView.findViewById(R.id.badgeLabel);
            holder.titleLabel = (TextView) convertView.findViewById(R.id.titleLabel);
            holder.eventDateLabel = (TextView) convertView.findViewById(R.id.eventDateLabel);
            holder.eventLocationLabel = (TextView) convertView.findViewById(R.id.eventLocationLabel);
            holder.scheduleButtonView = (RelativeLayout) convertView.findViewById(R.id.scheduleButtonView);
            holder.scheduleIconBackground = (ImageView) convertView.findViewById(R.id.scheduleIconBackground);
            holder.scheduleIcon = (ImageView) convertView.findViewById(R.id.scheduleIcon);
            holder.scheduleButton = (Button) convertView.findViewById(R.id.scheduleButton);
            // A focusable child would stop the ListView row from being clickable
            holder.scheduleButton.setFocusable(false);
            holder.scheduleButton.setFocusableInTouchMode(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderRowEvent) convertView.getTag();
        }

        // New or reused, the row is rebound from the view model on every call.
        holder.titleLabel.setText(object.eventName());
        // The view model's start and end values, joined as "start - end".
        holder.eventDateLabel.setText(object.eventStartDate() + " - " + object.eventEndDate());
        holder.eventLocationLabel.setText(object.eventLocationName());

        // Any badge other than Now, StartingSoon and EndingSoon, including null, hides the label.
        String badgeText = null;
        if (object.eventBadge == EventVM.EventBadge.Now) {
            badgeText = "Now";
        } else if (object.eventBadge == EventVM.EventBadge.StartingSoon) {
            badgeText = "Starting Soon";
        } else if (object.eventBadge == EventVM.EventBadge.EndingSoon) {
            badgeText = "Ending Soon";
        }
        if (badgeText != null) {
            holder.badgeLabel.setText(badgeText);
            holder.badgeLabel.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden label takes no space.
            holder.badgeLabel.setVisibility(View.GONE);
        }

        // shouldShowAdd may be null; only an explicit true shows the button.
        if (Boolean.TRUE.equals(object.shouldShowAdd)) {
            holder.scheduleButtonView.setVisibility(View.VISIBLE);
            // The icon follows the local flag, so the button changes look right after a tap.
            if (isScheduled) {
                holder.scheduleIconBackground.setBackgroundResource(R.drawable.circle_image_background_primary_color);
                holder.scheduleIcon.setImageResource(R.drawable.ic_checkmark);
            } else {
                holder.scheduleIconBackground.setBackgroundResource(R.drawable.circle_image_background);
                holder.scheduleIcon.setImageResource(R.drawable.ic_add);
            }
            // The listener is set again on every bind and reads the adapter's fields, not the
            // holder, when tapped.
            holder.scheduleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isScheduled = !isScheduled;
                    Log.d("Calendar", "schedule button pushed, scheduled: " + isScheduled);
                    // Same write as EventDetailAdapter: scheduling sets the default 30-minute alert, unscheduling clears it
                    if (isScheduled) {
                        object.event.setUserScheduledAndUserAlertOffset(true, ourScheduleButtonDefaultAlertOffest);
                    } else {
                        object.event.setUserScheduledAndUserAlertOffset(false, null);
                    }
                    // Redraws the icon from the toggled flag without waiting for the write to come
                    // back.
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.scheduleButtonView.setVisibility(View.GONE);
            // Cleared so a hidden button on a reused row does nothing.
            holder.scheduleButton.setOnClickListener(null);
        }

        return convertView;
    }
}
