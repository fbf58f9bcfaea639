/*
 * Wraps a notification with its list section and exposes its title, message, detail and display
 * date as text. Every accessor returns an empty string instead of null, so a row can bind each
 * value without checks.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects;

import com.dorsavia.eventcast.helpers.TimeHelper;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Notification;

public class NotificationVM {
    public Notification notification;
    public App.Display.View.List.Section appDisplayViewListSection;

    public String notificationTitle() {
        return notification.title != null ? notification.title : "";
    }

    public String notificationMessage() {
        return notification.message != null ? notification.message : "";
    }

    public String notificationDetail() {
        return notification.detail != null ? notification.detail : "";
    }

    /**
     * Formats with TimeHelper's shared date formatter; a null display date gives an empty string.
     */
    public String notificationDisplayDate() {
        return notification.displayDate != null ? TimeHelper.getInstance().monthDayYearHourMinutePeriodDateFormatter.format(notification.displayDate) : "";
    }

    public NotificationVM(Notification inNotification, App.Display.View.List.Section inAppDisplayViewListSection) {
        notification = inNotification;
        appDisplayViewListSection = inAppDisplayViewListSection;
    }
}
