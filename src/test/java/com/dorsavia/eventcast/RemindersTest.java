/*
 * Checks reminder alarms for the user's scheduled events. Once LocalNotificationsManager has an
 * instance, it is expected to set one alarm per scheduled event at startDate plus alertOffset.
 * Passing a fired alarm's intent to AlarmReceiver should post one notification, and removing an
 * event from the user's list should drop only its alarm. The main looper is idled after each
 * database write so listeners run before alarms are read.
 */
package com.dorsavia.eventcast;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.dorsavia.eventcast.helpers.TimeHelper;
import com.dorsavia.eventcast.helpers.managers.LocalNotificationsManager;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    static Map<String, Object> scheduled(String name, long startDate) {
        // The contained event lasts one hour, from startDate to startDate + 3600000.
        Map<String, Object> event = Map.of("_v1_0", Map.of("_current", Map.of("name", name, "startDate", startDate, "endDate", startDate + 3600000)));
        // An alertOffset of -1800000 sets the reminder 30 minutes before startDate.
        return Map.of("_v1_0", Map.of("_current", Map.of("scheduled", true, "alertOffset", -1800000, "containedEvent", event)));
    }

    @Test
    public void eachScheduledEventGetsItsOwnReminderNotification() {
        FirebaseAuth.getInstance().signInAnonymously();
        // A day ahead, so both reminder times are still in the future.
        long tomorrow = TimeHelper.getInstance().currentTime().getTime() + 86400000;
        FirebaseHelper.firebaseDatabaseReferenceForUser_Events(FirebaseHelper.currentUserId())
                .setValue(Map.of("e1", scheduled("Keynote", tomorrow), "e2", scheduled("Workshop", tomorrow + 7200000)));

        LocalNotificationsManager.getInstance();
        shadowOf(Looper.getMainLooper()).idle();

        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduledAlarms = alarms.getScheduledAlarms();
        // The Keynote fires at tomorrow - 1800000, and the Workshop at tomorrow + 7200000 -
        // 1800000 = tomorrow + 5400000. The two are compared as sets so their order does not
        // matter.
        assertEquals(new HashSet<>(List.of(tomorrow - 1800000, tomorrow + 5400000)),
                new HashSet<>(List.of(scheduledAlarms.get(0).triggerAtTime, scheduledAlarms.get(1).triggerAtTime)));

        // the device delivers the fired alarm's explicit broadcast to its receiver
        new AlarmReceiver().onReceive(context, shadowOf(scheduledAlarms.get(0).operation).getSavedIntent());
        // Only the one delivered alarm has posted a notification, and its text reflects the
        // 30-minute offset.
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Starting in 30 minutes.", shadowOf(posted.get(0)).getContentText());

        // the user takes the Workshop off their list: its reminder goes, the Keynote's still wakes the device
        FirebaseHelper.firebaseDatabaseReferenceForUser_Events(FirebaseHelper.currentUserId()).child("e2").removeValue();
        // Idling lets the removal listener cancel the Workshop's alarm before the alarms are read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        scheduledAlarms = alarms.getScheduledAlarms();
        assertEquals(1, scheduledAlarms.size());
        // The remaining alarm's trigger time and type are checked together as one list.
        assertEquals(List.of(tomorrow - 1800000, AlarmManager.RTC_WAKEUP), List.of(scheduledAlarms.get(0).triggerAtTime, scheduledAlarms.get(0).type));
    }
}
