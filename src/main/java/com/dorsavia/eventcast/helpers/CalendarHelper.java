/*
 * Adds app Events to the device calendar and finds or deletes the entries it made, through the
 * Android Calendar content provider. An id recorded on an Event joins the device's ANDROID_ID, a
 * dash, and the provider's row id. Each method strips that prefix to get back the row id before
 * querying _id. addEventToCalendar checks both calendar permissions and then inserts at once or
 * asks the activity for them. One shared instance is reached through getInstance.
 */
package com.dorsavia.eventcast.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.model.firebase_objects.objects.Event;

import java.util.ArrayList;

/**
 * Singleton for managing calendar events.
 */

public class CalendarHelper {
    //Singleton pattern
    private static CalendarHelper calendarHelper = new CalendarHelper();
    public static CalendarHelper getInstance() { return calendarHelper; }

    /**
     * Both read and write permission must be granted. If either is missing, it requests both with
     * request code 1 and adds nothing on this call.
     */
    public void addEventToCalendar(Event event, ArrayList<String> currentCalendarEventIds, Activity activity) {
        Context theContext = EventCastApplication.getContext();

        if (ActivityCompat.checkSelfPermission(theContext, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(theContext, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            actuallyAddEventToCalendar(event, currentCalendarEventIds);
        } else {
            Log.d("Calendar", "Permissions check failed 1");
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{ Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR },
                    1);
        }
    }

    /**
     * It inserts only when none of currentCalendarEventIds still matches a provider row, so an
     * event already on this device's calendar is not added twice. A null list counts as no match.
     */
    public void actuallyAddEventToCalendar(Event event, ArrayList<String> currentCalendarEventIds) {
        Context theContext = EventCastApplication.getContext();
        ContentResolver cr = theContext.getContentResolver();
        Boolean found = false;

        if (currentCalendarEventIds != null) {
            for (String calendarEventId : currentCalendarEventIds) {
                Log.d("GOGODOLLS", "->" + calendarEventId);
                String uuid = Settings.Secure.getString(EventCastApplication.getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // Removing the prefix turns "<androidId>–42" into "42". An id made on another
                // device keeps its prefix, so the query below finds no row for it.
                String localCalendarEventId = calendarEventId.replace(uuid + "–", "");
                Cursor cursor = theContext.getContentResolver()
                        .query(Uri.parse("content://com.android.calendar/events"),
                                new String[]{"_id"}, " _id = ? ",
                                new String[]{localCalendarEventId}, null);
                if (cursor.moveToFirst()) {
                    Log.d("GOGODOLLS", "Foundddddd");
                    found = true;
                }
                cursor.close();
            }
        }

        if (found == false) {
            // An event missing either its start or its end date is skipped without any insert.
            if (event.startDate != null && event.endDate != null) {
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.DTSTART, event.startDate.getTime());
                values.put(CalendarContract.Events.DTEND, event.endDate.getTime());
                values.put(CalendarContract.Events.TITLE, event.name);
                values.put(CalendarContract.Events.DESCRIPTION, event.information);
                // The event is always written to the calendar whose id is 1, using the time zone
                // from TimeHelper.
                values.put(CalendarContract.Events.CALENDAR_ID, 1);
                values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeHelper.timeZone());
                Uri uri = null;
                try {
                    uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                    // A null URI means the provider did not insert a row, so no id is recorded on
                    // the event.
                    if (uri == null) {
                        return;
                    }
                    String uuid = Settings.Secure.getString(EventCastApplication.getContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    // For new row 57 this records "<androidId>–57", which later lookups on this
                    // device strip back to 57.
                    String serverCalendarEventId = uuid + "–" + uri.getLastPathSegment();
                    event.addCalendarEventId(serverCalendarEventId);
                    // get the event ID that is the last element in the Uri
                    Log.d("Calendar", "ID: " + uri.getLastPathSegment());
                } catch (SecurityException securityException) {
                    // If permission is withdrawn, the insert throws SecurityException and no id is
                    // recorded.
                    Log.d("Calendar", "Security Exception");
                }
            }
        }
    }

    /**
     * For each stored id whose row still exists, it deletes that row and removes the id from the
     * event. Ids with no matching row, including those from other devices, stay on the event.
     */
    public void deleteCalendarEventsWithIdsFromCalendarForEvent(ArrayList<String> calendarEventIds, Event event) {
        Context theContext = EventCastApplication.getContext();
        ContentResolver cr = theContext.getContentResolver();

        for (String calendarEventId : calendarEventIds) {
            String uuid = Settings.Secure.getString(EventCastApplication.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String localCalendarEventId = calendarEventId.replace(uuid + "–", "");
            try {
                Cursor cursor = theContext.getContentResolver()
                        .query(Uri.parse("content://com.android.calendar/events"),
                                new String[]{"_id"}, " _id = ? ",
                                new String[]{localCalendarEventId}, null);
                if (cursor.moveToFirst()) {
                    // This is reached only after the _id query matched, so the stripped id is the
                    // numeric row id.
                    long eventID = Long.parseLong(localCalendarEventId);
                    Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
                    cr.delete(uri, null, null);

                    event.removeCalendarEventId(calendarEventId);
                }
                cursor.close();
            } catch (Error error) {

            }
        }
    }

    /**
     * Returns true at the first stored id that still has a provider row, and false for an empty
     * list or no matches. The query checks only _id, not which calendar holds the row.
     */
    public Boolean calendarEventIdsDoesContainIdThatExistsInDefaultCalendar(ArrayList<String> calendarEventIds) {
        for (String calendarEventId : calendarEventIds) {
            String uuid = Settings.Secure.getString(EventCastApplication.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String localCalendarEventId = calendarEventId.replace(uuid + "–", "");
            Context theContext = EventCastApplication.getContext();
            Cursor cursor = theContext.getContentResolver()
                    .query(Uri.parse("content://com.android.calendar/events"),
                            new String[]{"_id"}, " _id = ? ",
                            new String[]{localCalendarEventId}, null);
            if (cursor.moveToFirst()) {
                // The cursor is closed before the early return so that it is not left open.
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }
}
