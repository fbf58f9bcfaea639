/*
 * Builds the ordered list of display items for one event's detail screen, and records per-user
 * state taken from the optional User_Event index. The constructor copies the scheduled flag and
 * alert offset and asks CalendarHelper whether any stored calendar id exists in the device's
 * default calendar. objects() then reads the event's fields to add banners, subtitles, paragraphs,
 * marker strings and link items in a fixed order.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects.details;

import com.dorsavia.eventcast.helpers.CalendarHelper;
import com.dorsavia.eventcast.helpers.TimeHelper;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_Event;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Event;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.Link;
import com.dorsavia.eventcast.view_model.basic.BannerVM;
import com.dorsavia.eventcast.view_model.basic.ParagraphVM;
import com.dorsavia.eventcast.view_model.basic.SubtitleVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.LinkVM;

import java.util.ArrayList;

public class EventDetailVM {

    public App.Display.View.List.Section appDisplayViewListSection;
    public Event event;
    public User_Event user_Event;

    /**
     * Stays false when user_Event is null or its calendarEventIds list is empty, because the
     * calendar lookup is skipped in both cases.
     */
    public Boolean eventIsSyncedToCurrentDevicesDefaultCalendar = false;
    public Boolean eventIsScheduled = false;
    /**
     * Null when no user_Event was given; otherwise copied from its alertOffset.
     */
    public Integer eventAlertOffset = null;


    public EventDetailVM(Event event, User_Event user_Event, App.Display.View.List.Section appDisplayViewListSection) {
        this.event = event;
        this.user_Event = user_Event;
        this.appDisplayViewListSection = appDisplayViewListSection;

        if(this.user_Event != null) {
            // Skips the CalendarHelper query when there are no ids to check; calendarEventIds must
            // be non-null whenever user_Event is.
            if(this.user_Event.calendarEventIds.size() > 0) {
                this.eventIsSyncedToCurrentDevicesDefaultCalendar = CalendarHelper.getInstance().calendarEventIdsDoesContainIdThatExistsInDefaultCalendar(this.user_Event.calendarEventIds);
            }

            this.eventIsScheduled = this.user_Event.scheduled;
            this.eventAlertOffset = this.user_Event.alertOffset;
        }
    }

    /**
     * List order is display order: optional banner, schedule marker, start-date subtitle,
     * date/location marker, optional information pair, optional location marker, then one LinkVM
     * per link. Example: an event with a name, no information, a location and two links yields 7
     * items.
     */
    public ArrayList<Object> objects() {
        ArrayList<Object> someObjects = new ArrayList<>();

        if(this.event.name != null) {
            someObjects.add(new BannerVM(this.event.name));
        }

        // Strings starting with "*" stand for dedicated cell views
        someObjects.add("*EventScheduleButtonCVC");
        // The start date is formatted without a null check, so it must be set, unlike name and
        // information.
        someObjects.add(new SubtitleVM(TimeHelper.getInstance().dayDateFormatter.format(this.event.startDate)));
        someObjects.add("*EventSmallDateLocationCVC");

        if(this.event.information != null) {
            someObjects.add(new SubtitleVM("Information"));
            someObjects.add(new ParagraphVM(this.event.information));
        }

        if(this.event.location() != null) {
            someObjects.add("*EventLocationCVC");
        }

        // links is iterated directly, so it must be non-null; an empty list adds nothing, and each
        // LinkVM gets null as its second argument.
        for(Link link : this.event.links) {
            someObjects.add(new LinkVM(link, null));
        }

        return someObjects;
    }


}
