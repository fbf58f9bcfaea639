/*
 * Robolectric tests that drive the app's detail screens through EventCastHost, starting from the
 * test database file. They tap rows and buttons, let the main looper run for a stretch of app
 * time, and then check three things: the front activity and its visible texts, values read back
 * from Firebase with read(), and rows in the calendar content provider. Each test uses only its
 * own host and the activities that host has collected since start().
 */
package com.dorsavia.eventcast;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.dorsavia.eventcast.controllers.vcs.details.EventDetailActivity;
import com.dorsavia.eventcast.controllers.vcs.details.LocationDetailActivity;
import com.dorsavia.eventcast.controllers.vcs.details.MapLocationListActivity;
import com.dorsavia.eventcast.controllers.vcs.details.NotificationDetailActivity;
import com.dorsavia.eventcast.controllers.vcs.details.PersonDetailActivity;
import com.dorsavia.eventcast.controllers.vcs.details.ResourceDetailActivity;
import com.dorsavia.eventcast.controllers.vcs.details.ToDoDetailActivity;
import com.dorsavia.eventcast.model.firebase_objects.objects.Location;
import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.dorsavia.eventcast.EventCastHost.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix the screen at 411 by 891 dp, the same as EventCastHost, so layouts and list
 * rows come out alike in both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DetailScreensTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with empty activity and URL
     * lists.
     */
    final EventCastHost host = new EventCastHost();

    /**
     * The database property is set before startApp so that the launched app reads this test file
     * and not the host's default sample file.
     */
    @Before
    public void start() {
        System.setProperty("eventcast.database", "src/test/resources/eventcast-test.json");
        host.startApp();
        // Three seconds of app time lets the launcher activity, and whatever it starts, settle
        // before any tap.
        host.runFor(3000);
    }

    /**
     * containsAll checks only that each text is shown somewhere, in any order; a text shown twice
     * counts once.
     */
    void assertFront(Class<? extends Activity> type, String... texts) {
        assertTrue(type.isInstance(host.front()));
        assertTrue(EventCastHost.visibleTexts(host.front().getWindow().getDecorView()).containsAll(Arrays.asList(texts)));
    }

    @Test
    public void eventDetailAddsTheEventToMyScheduleAndToTheCalendar() {
        host.tapRow("Keynote");
        assertFront(EventDetailActivity.class, "Keynote", "Add to My Schedule");

        host.front().findViewById(R.id.scheduleButton).performClick();
        host.runFor(2000);
        // The test expects the Keynote row to be stored under event id e1. read() idles the main
        // looper, so the snapshot already holds what the click wrote.
        DataSnapshot userEvent = read(FirebaseHelper.firebaseDatabaseReferenceForUser_Events(FirebaseHelper.currentUserId()).child("e1/_v1_0/_current"));
        // The alert offset is in milliseconds: -1800000 / 60000 = -30, that is, 30 minutes before
        // the event.
        assertEquals(Arrays.asList(true, -1800000L), Arrays.asList(userEvent.child("scheduled").getValue(), userEvent.child("alertOffset").getValue()));

        host.front().findViewById(R.id.calendarButton).performClick();
        host.runFor(2000);
        // This queries the CalendarProvider that startApp registered under the
        // com.android.calendar authority.
        Cursor calendar = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE}, null, null, null);
        assertTrue(calendar.moveToFirst());
        // Exactly one row, titled Keynote, shows that one calendar insert was made.
        assertEquals(Arrays.asList("Keynote", 1), Arrays.asList(calendar.getString(0), calendar.getCount()));
        assertTrue(read(FirebaseHelper.firebaseDatabaseReferenceForUser_Events(FirebaseHelper.currentUserId())
                .child("e1/_v1_0/_current/calendarEventIds")).getChildren().iterator().hasNext());
    }

    @Test
    public void changingTheAlertOfAnEventOnTheCalendarKeepsOneCalendarRow() {
        host.tapRow("Keynote");
        host.front().findViewById(R.id.scheduleButton).performClick();
        host.runFor(2000);
        host.front().findViewById(R.id.calendarButton).performClick();
        host.runFor(2000);

        // The first item (position 0) of the alert dialog's list is picked; a count of one
        // afterwards means the change updated the existing calendar row rather than adding a
        // second.
        host.front().findViewById(R.id.alertButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        host.runFor(2000);
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null).getCount());
    }

    /** A device calendar that takes no new event (as with no calendar 1): its insert returns null. */
    public static class NoCalendar extends CalendarProvider {
        /**
         * A null insert result stands for a calendar that refused the event.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

    @Test
    public void addingToACalendarThatTakesNoEventSavesNoCalendarId() {
        // This runs after start(), under the same authority, so it replaces the provider that
        // startApp registered and every calendar insert returns null.
        Robolectric.setupContentProvider(NoCalendar.class, "com.android.calendar");
        host.tapRow("Keynote");
        host.front().findViewById(R.id.scheduleButton).performClick();
        host.runFor(2000);
        host.front().findViewById(R.id.calendarButton).performClick();
        host.runFor(2000);
        // With no row inserted, no id may be stored under calendarEventIds.
        assertFalse(read(FirebaseHelper.firebaseDatabaseReferenceForUser_Events(FirebaseHelper.currentUserId())
                .child("e1/_v1_0/_current/calendarEventIds")).getChildren().iterator().hasNext());
    }

    @Test
    public void libraryRowsOpenTheirDetailScreens() {
        host.tap("Explore");
        host.tapRow("Library");

        host.tapRow("Guide");
        assertFront(ResourceDetailActivity.class, "Guide", "Everything to know.");
        // Finishing the detail screen makes front() fall back to the Library list, so the next
        // tapRow searches that list.
        host.front().finish();
        host.tapRow("Welcome");
        assertFront(NotificationDetailActivity.class, "Welcome", "Badges at the desk.", "Keynote");
        host.front().finish();
        host.tapRow("Pick up badge");
        assertFront(ToDoDetailActivity.class, "Pick up badge", "At the front desk.");
        host.front().finish();
        host.tapRow("Ada");
        assertFront(PersonDetailActivity.class, "Ada", "Keynote speaker.");
        host.front().finish();
        host.tapRow("Website");
        // The Website row starts an intent with no component; the host records its data URI in
        // openedUrls instead of building an activity.
        assertEquals(Arrays.asList("https://example.org/site"), host.openedUrls);
    }

    @Test
    public void notificationBroadcastOpensTheNotification() {
        // The broadcast alone, with no tap, must bring the notification screen with id welcome to
        // the front.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("INTENT_FILTER").putExtra("notificationId", "welcome"));
        host.runFor(1000);
        assertFront(NotificationDetailActivity.class, "Welcome", "Doors open at 8:30.");
    }

    @Test
    public void mapOpensTheLocationOfAMarkerAndSearchesItsLocations() {
        GoogleMap map = host.openCampusMap("hall");

        // The map is opened with hall selected; the info window of its first marker leads to that
        // location's detail.
        map.clickInfoWindow(map.getMarkers().get(0));
        host.runFor(1000);
        assertFront(LocationDetailActivity.class, "Main Hall", "Keynote", "Workshop", "Breakfast");
        host.front().finish();

        // Once the location screen has finished, front() is the map activity again, and its search
        // button opens the location list.
        host.front().findViewById(R.id.search_button).performClick();
        host.runFor(500);
        Activity search = host.front();
        assertTrue(search instanceof MapLocationListActivity);
        host.tapRow("Main Hall");
        // Choosing a row finishes the list and hands back the location id in its result intent.
        assertTrue(search.isFinishing());
        assertEquals("hall", shadowOf(search).getResultIntent().getStringExtra("locationId"));
    }

    /** Shows the Venue's floor plan, with an image, and returns its first pin. */
    Pin floorPlanPin() throws InterruptedException {
        // The floor plan's imageUrl is pointed at a drawable file in the source tree, so the image
        // loads from disk.
        FirebaseDatabase.getInstance().getReference().child("_v1_0/objects/maps/campus/_v1_0/_current/imageUrl")
                .setValue(new File("src/main/res/drawable/google_map_pin.png").toURI().toString());
        // The first Spinner on screen is set to position 1, switching from the map to the image
        // view.
        EventCastHost.first(host.front().getWindow().getDecorView(), Spinner.class).setSelection(1);
        host.runFor(1000);
        // Picasso loads the floor plan on its own threads
        for (int i = 0; i < 200 && EventCastHost.first(host.front().getWindow().getDecorView(), Pin.class) == null; i++) {
            host.runFor(50);
            Thread.sleep(20);
        }
        return EventCastHost.first(host.front().getWindow().getDecorView(), Pin.class);
    }

    @Test
    public void imageMapPinOpensItsLocation() throws InterruptedException {
        Pin pin = floorPlanPin();

        // The pin's image is clicked first and then its label; only after both is the location
        // detail expected in front.
        EventCastHost.first(pin, ImageView.class).performClick();
        EventCastHost.first(pin, TextView.class).performClick();
        host.runFor(1000);
        assertFront(LocationDetailActivity.class, "Main Hall", "Keynote");
    }

    /** Chooses the location in the image map's search, hands the result back as Android would, and returns the names of the pins showing their label. */
    ArrayList<String> chooseInSearch(View pinView, String name) {
        // The main activity is kept before the search starts, because the result has to go back to
        // it and not to the search screen.
        Activity main = host.front();
        pinView.findViewById(R.id.search_button).performClick();
        host.runFor(500);
        Activity search = host.front();
        host.tapRow(name);
        // Robolectric does not deliver activity results itself, so the request intent and the
        // search's result intent are passed to main by hand.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        host.runFor(500);
        ArrayList<Pin> pins = new ArrayList<>();
        EventCastHost.all(pinView, Pin.class, pins);
        ArrayList<String> labelled = new ArrayList<>();
        for (Pin pin : pins) {
            // A pin counts as labelled only when its TextView is fully opaque, with alpha 1.
            if (EventCastHost.first(pin, TextView.class).getAlpha() == 1f) {
                labelled.add(pin.getLocation().name);
            }
        }
        return labelled;
    }

    @Test
    public void imageMapSearchShowsThePinLabelOfTheLocationChosen() throws InterruptedException {
        View pinView = (View) floorPlanPin().getParent();

        assertEquals(Arrays.asList("Main Hall"), chooseInSearch(pinView, "Main Hall"));
        // The second call expects only Front Desk, so choosing a new location must take away the
        // label of the one chosen before.
        assertEquals(Arrays.asList("Front Desk"), chooseInSearch(pinView, "Front Desk"));
    }

    /** Opens the detail screen of this intent a second time and leaves it; then the data it showed changes, and it is not rebuilt. */
    void assertLeftScreenIsNotRebuilt(Class<? extends Activity> type, Intent intent, DatabaseReference changed, Object value) {
        // The screen is built outside host.activities, so front() and later taps are unaffected by
        // it.
        ActivityController<? extends Activity> left = Robolectric.buildActivity(type, intent).setup();
        host.runFor(1000);
        ListView list = EventCastHost.first(left.get().getWindow().getDecorView(), ListView.class);
        ListAdapter shown = list.getAdapter();
        // The screen is taken down through destroy before the data changes, so any listener it
        // left running would fire on a screen already gone.
        left.pause().stop().destroy();
        changed.setValue(value);
        host.runFor(1000);
        // The message is the screen's class name, so a failure shows which screen rebuilt its
        // adapter.
        assertSame(type.getSimpleName(), shown, list.getAdapter());
    }

    @Test
    public void detailScreensLeftAreNotRebuiltWhenTheirDataChanges() {
        DatabaseReference objects = FirebaseDatabase.getInstance().getReference().child("_v1_0/objects");
        host.tapRow("Keynote");
        assertLeftScreenIsNotRebuilt(EventDetailActivity.class, host.front().getIntent(), FirebaseHelper.firebaseDatabaseReferenceForUser_EventWithUserIdWithEventId(
                FirebaseHelper.currentUserId(), "e1").child("_v1_0/_current"), Map.of("scheduled", true));
        // The Location extra is built from a fresh snapshot of locations/hall, and no tap opens
        // this screen.
        Intent location = new Intent(RuntimeEnvironment.getApplication(), LocationDetailActivity.class).putExtra("location", new Location(read(objects.child("locations/hall"))));
        assertLeftScreenIsNotRebuilt(LocationDetailActivity.class, location, objects.child("locations/hall/_v1_0/_current/name"), "Great Hall");
        // This finishes the event detail opened by the Keynote tap, which brings the main screen
        // back for the Explore tap.
        host.front().finish();
        host.tap("Explore");
        host.tapRow("Library");
        host.tapRow("Guide");
        assertLeftScreenIsNotRebuilt(ResourceDetailActivity.class, host.front().getIntent(), objects.child("resources/guide/_v1_0/_current/title"), "Manual");
        host.front().finish();
        host.tapRow("Pick up badge");
        assertLeftScreenIsNotRebuilt(ToDoDetailActivity.class, host.front().getIntent(), objects.child("toDos/badge/_v1_0/_current/title"), "Pick up lanyard");
        host.front().finish();
        host.tapRow("Ada");
        assertLeftScreenIsNotRebuilt(PersonDetailActivity.class, host.front().getIntent(), objects.child("people/ada/_v1_0/_current/bio"), "Mathematician.");
    }

    @Test
    public void linksThatNoInstalledAppOpensLeaveTheScreenShown() {
        // With activity checking on, startActivity fails for an intent that no installed activity
        // resolves, instead of only being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // This writes a link at index 0 of the Guide resource, titled Manual.
        FirebaseDatabase.getInstance().getReference().child("_v1_0/objects/resources/guide/_v1_0/_current/links/0/_v1_0")
                .setValue(Map.of("title", "Manual", "url", "https://example.org/manual"));
        host.tap("Explore");
        host.tapRow("Library");
        host.tapRow("Website");
        host.tapRow("Guide");
        host.tapRow("Manual");

        // The tap on Manual must leave the Guide screen in front, still showing its Manual row.
        assertFront(ResourceDetailActivity.class, "Guide", "Manual");
    }
}
