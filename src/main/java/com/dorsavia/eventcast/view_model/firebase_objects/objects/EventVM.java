/*
 * Presents an event for display: null-safe text for its name, location and start and end times,
 * whether the user scheduled it, and a live badge. The badge is computed from the current time
 * against the event's start and end, first in the constructor and then once a second on a Handler
 * loop that reposts itself. When a tick finds a different badge, the registered listener is told.
 * The loop keeps running until stopBadgeUpdates clears the handler's queue for each EventVM an
 * adapter holds.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects;

import android.os.Handler;
import android.util.Log;
import android.widget.Adapter;

import com.dorsavia.eventcast.helpers.TimeHelper;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_Event;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Event;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class EventVM {


    /**
     * Read on every tick, so it may be set or cleared after construction; while null, badge
     * changes go unreported.
     */
    public EventVMListener listener;

    public interface EventVMListener {
        void eventVMBadgeChanged(EventVM eventVM, EventBadge badge);
    }

    /**
     * None covers both an event outside the badge window and an event missing either date.
     */
    public enum EventBadge {
        Now,
        StartingSoon,
        EndingSoon,
        None
    }


    public Event event;
    public User_Event user_Event;
    public App.Display.View.List.Section appDisplayViewListSection;
    public Boolean shouldShowAdd;
    public EventBadge eventBadge;
    /**
     * Owns the self-reposting badge runnable; stopBadgeUpdates reaches into it directly to end the
     * loop.
     */
    private Handler handler;

    public String eventName() {
        return event.name != null ? event.name : "";
    }

    /**
     * A missing location or a location with no name both yield an empty string.
     */
    public String eventLocationName() {
        return event.location() != null && event.location().name != null ? event.location().name : "";
    }

    /**
     * Formats with TimeHelper's shared formatter; a null start date gives an empty string, never
     * null.
     */
    public String eventStartDate() {
        return event.startDate != null ? TimeHelper.getInstance().hourMinutePeriodFormatter.format(event.startDate) : "";
    }

    public String eventEndDate() {
        return event.endDate != null ? TimeHelper.getInstance().hourMinutePeriodFormatter.format(event.endDate) : "";
    }

    /**
     * A missing user_Event and a null scheduled flag both count as not scheduled.
     */
    public Boolean eventIsScheduled() {
        return user_Event != null ? (user_Event.scheduled != null ? user_Event.scheduled : false) : false;
    }

    public EventVM(Event inEvent, User_Event inUser_Event, App.Display.View.List.Section inAppDisplayViewListSection, Boolean inShouldShowAdd) {
        event = inEvent;
        user_Event = inUser_Event;
        appDisplayViewListSection = inAppDisplayViewListSection;
        shouldShowAdd = inShouldShowAdd;
        // Sets the badge before any tick runs, so eventBadge holds a value as soon as construction
        // finishes.
        updateEventBadge();

        // Re-evaluate the badge every second and notify the listener when it changes
        handler=new Handler();
        // new Handler() binds to the constructing thread's Looper, so this constructor must run on
        // a Looper thread. The runnable reposts itself after each run, so ticks continue until
        // removeCallbacksAndMessages is called on this handler.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                EventBadge oldBadge = eventBadge;
                updateEventBadge();
                if(eventBadge != oldBadge) {
                    Log.d("Badge", "Changed");
                    if(listener != null) {
                        listener.eventVMBadgeChanged(EventVM.this, eventBadge);
                    }
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /** Stops the badge updates of the event view models this adapter shows (the screen shows them no more). */
    public static void stopBadgeUpdates(Adapter adapter) {
        // The null check sits in the loop condition, so a null adapter does nothing; items that
        // are not EventVM are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Passing null to removeCallbacksAndMessages drops every pending runnable on that
            // EventVM's handler, which ends its one-second loop.
            if (adapter.getItem(i) instanceof EventVM) {
                ((EventVM) adapter.getItem(i)).handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * With start 10:00 and end 11:00: at 9:40 (plus 15 is 9:55) the badge is None; at 9:50 it is
     * StartingSoon; at 10:30 (plus 15 is 10:45) it is Now; at 10:50 (plus 15 is 11:05) it is
     * EndingSoon, still EndingSoon exactly at 11:00, and None from 11:01.
     */
    public void updateEventBadge() {
        if(event.startDate != null && event.endDate != null) {
            Date currentDate = TimeHelper.getInstance().currentTime();
            Date currentDatePlus15Mins = DateUtils.addMinutes(TimeHelper.getInstance().currentTime(), 15);

            // The "soon" badges apply within 15 minutes of the start or end
            if(
                    (currentDatePlus15Mins.after(event.startDate) || currentDatePlus15Mins.equals(event.startDate)) &&
                    (currentDate.before(event.endDate) || currentDate.equals(event.endDate))
                    ) {

                // StartingSoon is tested first, so before the start an event short enough that its
                // end is also within 15 minutes still shows StartingSoon.
                if(
                        (currentDatePlus15Mins.after(event.startDate) || currentDatePlus15Mins.equals(event.startDate)) &&
                        (currentDate.before(event.startDate))
                        ) {
                    eventBadge = EventBadge.StartingSoon;
                } else if(
                        currentDatePlus15Mins.after(event.endDate) || currentDatePlus15Mins.equals(event.endDate)
                        ) {
                    eventBadge = EventBadge.EndingSoon;
                } else {
                    eventBadge = EventBadge.Now;
                }
            } else {
                eventBadge = EventBadge.None;
            }
        } else {
            // An event missing either date never gets a badge.
            eventBadge = EventBadge.None;
        }
    }
}
