/*
 * Stand-in for the device's calendar provider (authority "com.android.calendar", CalendarContract), which
 * Robolectric does not have. A device brings it with its own calendar app; so this one is not declared in
 * the app's manifest but registered by the host/tests, e.g.
 *     Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
 * Written from helpers/CalendarHelper.java: it keeps the rows of "events" in memory and supports just what
 * that class calls (insert into events, query events by "_id = ?", delete events/<id>).
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class CalendarProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.calendar";

    private static final int EVENTS = 1;
    private static final int EVENT_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "events", EVENTS);
        MATCHER.addURI(AUTHORITY, "events/#", EVENT_ID);
    }

    /** The only selection supported: the one CalendarHelper passes (" _id = ? "). */
    private static final Pattern BY_ID = Pattern.compile("\\s*_id\\s*=\\s*\\?\\s*");

    private final TreeMap<Long, ContentValues> events = new TreeMap<>();
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case EVENTS:
                return "vnd.android.cursor.dir/event";
            case EVENT_ID:
                return "vnd.android.cursor.item/event";
            default:
                return null;
        }
    }

    /**
     * Inserts into events; returns content://com.android.calendar/events/<new _id>. Like the device's
     * provider, requires calendar_id, dtstart, eventTimezone, and dtend or duration.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != EVENTS) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        ContentValues row = new ContentValues(values);
        requireValue(row, CalendarContract.Events.CALENDAR_ID);
        requireValue(row, CalendarContract.Events.DTSTART);
        requireValue(row, CalendarContract.Events.EVENT_TIMEZONE);
        if (row.get(CalendarContract.Events.DTEND) == null && row.get(CalendarContract.Events.DURATION) == null) {
            throw new IllegalArgumentException("DTEND or DURATION is required.");
        }
        long id = ++lastId;
        row.remove(CalendarContract.Events._ID);
        events.put(id, row);
        Uri inserted = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
        notifyChange(inserted);
        return inserted;
    }

    /**
     * Queries events (or events/<id>), optionally with the selection "_id = ?" and one argument.
     * Rows come in _id order; columns are those of the projection (null: _id and every column stored).
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        List<Long> ids = matchingIds(uri, selection, selectionArgs);
        String[] columns = projection != null ? projection : allColumns();
        MatrixCursor cursor = new MatrixCursor(columns, ids.size());
        for (Long id : ids) {
            ContentValues row = events.get(id);
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = CalendarContract.Events._ID.equals(columns[i]) ? id : row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** Deletes events/<id> (or the events matching "_id = ?"); returns the number of rows removed. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Long> ids = matchingIds(uri, selection, selectionArgs);
        for (Long id : ids) {
            events.remove(id);
        }
        if (!ids.isEmpty()) {
            notifyChange(uri);
        }
        return ids.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported by the calendar stand-in");
    }

    private List<Long> matchingIds(Uri uri, String selection, String[] selectionArgs) {
        Long uriId = null;
        switch (MATCHER.match(uri)) {
            case EVENTS:
                break;
            case EVENT_ID:
                uriId = ContentUris.parseId(uri);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        Long selectedId = null;
        boolean selectNone = false;
        if (selection != null && !selection.trim().isEmpty()) {
            if (!BY_ID.matcher(selection).matches() || selectionArgs == null || selectionArgs.length != 1) {
                throw new UnsupportedOperationException("calendar stand-in supports only the selection \"_id = ?\""
                        + " with one argument, not: " + selection);
            }
            // The column is an INTEGER: a numeric argument compares as a number, anything else matches nothing.
            try {
                selectedId = Long.parseLong(selectionArgs[0].trim());
            } catch (NumberFormatException | NullPointerException e) {
                selectNone = true;
            }
        }
        List<Long> ids = new ArrayList<>();
        if (selectNone) {
            return ids;
        }
        for (Long id : events.keySet()) {
            if ((uriId == null || uriId.equals(id)) && (selectedId == null || selectedId.equals(id))) {
                ids.add(id);
            }
        }
        return ids;
    }

    private String[] allColumns() {
        Set<String> columns = new LinkedHashSet<>();
        columns.add(CalendarContract.Events._ID);
        for (ContentValues row : events.values()) {
            for (Map.Entry<String, Object> entry : row.valueSet()) {
                columns.add(entry.getKey());
            }
        }
        return columns.toArray(new String[0]);
    }

    private static void requireValue(ContentValues values, String column) {
        if (values.get(column) == null) {
            throw new IllegalArgumentException(column + " is required.");
        }
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
