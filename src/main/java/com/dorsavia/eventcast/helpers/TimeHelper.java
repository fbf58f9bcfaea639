/*
 * Supplies the app's shared date formatters and start-of-day arithmetic in one time zone:
 * MainActivity.timeZone when it is set, otherwise the device default. getInstance re-applies that
 * zone on every call, so the formatters follow a zone change the next time they are fetched. The
 * per-second broadcast reposts itself from its own Runnable on the main looper, so once the
 * singleton exists it keeps running for the life of the process.
 */
package com.dorsavia.eventcast.helpers;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's clock and date formatting, in the app's time zone (MainActivity.timeZone, set from Firebase).
 * Once created it sends the local broadcast "timeSecondChanged" every second, so that date conditions re-evaluate.
 */
public class TimeHelper {

    private static TimeHelper instance = null;

    public SimpleDateFormat hourMinutePeriodFormatter = new SimpleDateFormat("h:mm a", Locale.US);
    public SimpleDateFormat monthDayYearDateFormatter = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
    public SimpleDateFormat monthDayYearHourMinutePeriodDateFormatter = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US);
    public SimpleDateFormat dayDateFormatter = new SimpleDateFormat("EEEE, MMMM d", Locale.US);

    private String formattersTimeZone = null;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TimeHelper() {
        // The first tick comes after one second. Each run posts the same Runnable again after
        // sending, so the gaps are at least one second and are not aligned to wall-clock seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Relies on EventCastApplication.onCreate having run, because getContext returns
                // null before that.
                LocalBroadcastManager.getInstance(EventCastApplication.getContext()).sendBroadcast(new Intent("timeSecondChanged"));
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    public static TimeHelper getInstance() {
        if (instance == null) {
            instance = new TimeHelper();
        }
        // Runs on every call, not only the first, so a zone that changed since the previous call
        // is applied before the formatters are handed out.
        instance.applyTimeZone(timeZone());
        return instance;
    }

    private void applyTimeZone(String timeZoneId) {
        // The formatters are touched only when the zone id differs from the last one applied;
        // formattersTimeZone starts as null, so the first call always applies the zone.
        if (!timeZoneId.equals(formattersTimeZone)) {
            Log.d("TimeHelper", "Time zone " + timeZoneId);
            formattersTimeZone = timeZoneId;
            // TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown id
            // formats dates in GMT instead of throwing.
            TimeZone zone = TimeZone.getTimeZone(timeZoneId);
            hourMinutePeriodFormatter.setTimeZone(zone);
            monthDayYearDateFormatter.setTimeZone(zone);
            monthDayYearHourMinutePeriodDateFormatter.setTimeZone(zone);
            dayDateFormatter.setTimeZone(zone);
        }
    }

    public Date currentTime() {
        return new Date();
    }

    public static String timeZone() {
        return MainActivity.timeZone != null ? MainActivity.timeZone : TimeZone.getDefault().getID();
    }

    /**
     * Uses a new Calendar in the app's zone on each call, so the shared formatters are never
     * involved. Example: 14:30 local time in that zone becomes 00:00:00.000 of the same local day,
     * returned as a Date instant.
     */
    public static Date startOfDayForDate(Date date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone()));
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
