/*
 * Keeps device alarms in step with the current user's event reminders, which are stored in
 * Firebase. A single instance is built when the class loads, and its constructor attaches a value
 * listener, so tracking starts on first access and is never attached again. Each snapshot first
 * cancels every alarm it knows of. It then schedules a broadcast to AlarmReceiver at event start
 * plus the reminder offset, but only for entries that hold a contained event and an offset and
 * whose time is still in the future. alarmKeys carries the set of user-event keys from one
 * snapshot to the next.
 */
package com.dorsavia.eventcast.helpers.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.dorsavia.eventcast.AlarmReceiver;
import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.FirebaseHelper;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_Event;
import com.dorsavia.eventcast.model.firebase_objects.objects.Event;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class LocalNotificationsManager {
    /**
     * Built eagerly, so the listener is attached the first time the class is touched, using
     * whatever user id is current at that moment.
     */
    private static LocalNotificationsManager localNotificationsManager = new LocalNotificationsManager();

    public static LocalNotificationsManager getInstance() {
        return localNotificationsManager;
    }

    /**
     * Keys seen in the previous snapshot. Their alarms are cancelled on the next snapshot, which
     * also catches events that have since been removed from the database.
     */
    private final HashSet<String> alarmKeys = new HashSet<String>();

    private LocalNotificationsManager() {
        startTracking();
    }

    private void startTracking() {
        // The user id is read once here, so the listener stays bound to that user for the life of
        // the process.
        DatabaseReference ref = FirebaseHelper.firebaseDatabaseReferenceForUser_Events(FirebaseHelper.currentUserId());
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                AlarmManager am = (AlarmManager) EventCastApplication.getContext().getSystemService(Context.ALARM_SERVICE);
                Intent cancelAlarmIntent = new Intent(EventCastApplication.getContext(), AlarmReceiver.class);
                // Cancellation matches on the request code and an intent with the same component.
                // Extras are ignored in the match, so this bare intent clears alarms that were set
                // with title and message extras.
                for (String alarmKey : alarmKeys) {
                    am.cancel(PendingIntent.getBroadcast(EventCastApplication.getContext(), alarmKey.hashCode(), cancelAlarmIntent, 0));
                }
                alarmKeys.clear();
                // Keys are also cancelled straight from the new snapshot. This matters because
                // alarmKeys lives only in memory and starts empty, so alarms left from an earlier
                // process are still cleared.
                for (DataSnapshot dataSnapshotUserEvent : dataSnapshot.getChildren()) {
                    am.cancel(PendingIntent.getBroadcast(EventCastApplication.getContext(), dataSnapshotUserEvent.getKey().hashCode(), cancelAlarmIntent, 0));
                    alarmKeys.add(dataSnapshotUserEvent.getKey());
                }
                Log.d("LocalNotifications", "Cancelling all");

                Iterator<DataSnapshot> iteratorUserEvents = dataSnapshot.getChildren().iterator();

                while (iteratorUserEvents.hasNext()) {

                    DataSnapshot dataSnapshotUserEvent = iteratorUserEvents.next();
                    Log.d("LocalNotifications", "Iterator 1");

                    // Children that are not maps cannot be parsed into a User_Event, so they are
                    // skipped.
                    if (! (dataSnapshotUserEvent.getValue() instanceof Map)) {
                        continue;
                    }

                    Log.d("LocalNotifications", "Iterator 2");

                    try {
                        Log.d("LocalNotifications", "Iterator 3");

                        User_Event user_Event = new User_Event(dataSnapshotUserEvent);

                        Log.d("LocalNotifications", "Iterator 3.5");


                        if (user_Event.containedEvent == null) {
                            continue;
                        }
                        Log.d("LocalNotifications", "Iterator 4");

                        if (user_Event.alertOffset == null) {
                            continue;
                        }

                        Log.d("LocalNotifications", "Iterator 5");

                        Event event = user_Event.containedEvent;

                        final Intent alarmIntent = new Intent(EventCastApplication.getContext(), AlarmReceiver.class);
                        String time;

                        // The offset is a negative number of milliseconds before the start. For
                        // example, -900000 equals -1000*60*15 and gives "15 minutes".
                        if (user_Event.alertOffset == -1000 * 60 * 15) {
                            time = "15 minutes";
                        } else if (user_Event.alertOffset == -1000 * 60 * 30) {
                            time = "30 minutes";
                        } else if (user_Event.alertOffset == -1000 * 60 * 45) {
                            time = "45 minutes";
                        } else if (user_Event.alertOffset == -1000 * 60 * 60) {
                            time = "1 hour";
                        } else if (user_Event.alertOffset == -1000 * 60 * 60 * 2) {
                            time = "2 hours";
                        } else if (user_Event.alertOffset == -1000 * 60 * 60 * 3) {
                            time = "3 hours";
                        } else {
                            // Any offset not in the fixed list is shown as whole minutes. For
                            // example, -600000 / 1000 / 60 negated gives "10 minutes", and the
                            // integer division drops any leftover seconds.
                            int minutes = -user_Event.alertOffset / 1000 / 60;
                            time = minutes + " minutes";
                        }

                        alarmIntent.putExtra("title", event.name);
                        alarmIntent.putExtra("message", "Starting in " + time + ".");

                        // The request code is the key's hash, matching the cancel calls above.
                        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent
                        // with that code, so the new title and message are used.
                        final PendingIntent pendingIntent = PendingIntent.getBroadcast(EventCastApplication.getContext(), dataSnapshotUserEvent.getKey().hashCode(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(event.startDate);
                        // For example, a start of 18:00 with an offset of -1800000 sets the alarm
                        // for 17:30.
                        cal.add(Calendar.MILLISECOND, user_Event.alertOffset);

                        // If the trigger time has already passed (for example, it is now 17:45),
                        // no alarm is set, so the reminder is not delivered late.
                        if (cal.after(Calendar.getInstance())) {
                            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                            Log.d("LocalNotifications", "Adding one: " + event.name + " is starting in " + time);
                        } else {
                            Log.d("LocalNotifications", "Not adding one: " + event.name + " is starting in " + time);
                        }
                    } catch (Exception | Error err) {
                        // Both exceptions and errors are caught, so one malformed entry is logged
                        // and the loop goes on to the rest.
                        Log.d("LocalNotifications", "Not adding one: " + dataSnapshotUserEvent.getKey(), err);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
