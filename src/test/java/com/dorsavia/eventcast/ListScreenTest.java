/*
 * Drives DisplayViewDisplayListActivity under Robolectric and checks the rows its adapter builds:
 * section titles, day headers, event rows, badges, settings, prompts and links. openList builds
 * the activity directly from a tab's first view on eventcast-test.json. launchAndOpen starts the
 * app from the launcher on eventcast-lists.json and taps a row. Both run the shared host so
 * database callbacks settle before rows are read. rows flattens each adapter row into its visible
 * texts, and most assertions compare only the first text of each row.
 */
package com.dorsavia.eventcast;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorsavia.eventcast.controllers.vcs.DisplayViewDisplayListActivity;
import com.dorsavia.eventcast.controllers.vcs.details.UserSettingDetailActivity;
import com.dorsavia.eventcast.helpers.TimeHelper;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Event;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.EventVM;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import static com.dorsavia.eventcast.EventCastHost.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

    /**
     * One host per test: openList adds its activity to host.activities, and later runFor and
     * front() calls work on that list.
     */
    final EventCastHost host = new EventCastHost();

    @Before
    public void seed() {
        // This runs before each test, so tests that want eventcast-lists.json must set the
        // property again after it.
        System.setProperty("eventcast.database", "src/test/resources/eventcast-test.json");
        FirebaseAuth.getInstance().signInAnonymously();
        MainActivity.timeZone = "America/Chicago"; // as MainActivity reads it from the App at start
    }

    ListView openList(int tab) {
        // The app definition is read from the database, and the first view of the first view group
        // of the given tab is passed to the activity as the appDisplayView extra.
        App app = new App(read(FirebaseHelper.firebaseDatabaseReferenceForApp("eventcast-sample")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayViewDisplayListActivity.class);
        intent.putExtra("appDisplayView", app.display.tabBar.tabs.get(tab).viewGroups.get(0).views.get(0));
        host.activities.add(Robolectric.buildActivity(DisplayViewDisplayListActivity.class, intent).setup().get());
        // The 2000 ms run lets the list load its data before its ListView is looked up and
        // returned.
        host.runFor(2000);
        return EventCastHost.first(host.front().getWindow().getDecorView(), ListView.class);
    }

    static ArrayList<ArrayList<String>> rows(ListView list) {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built with a null convertView, so its texts come from the adapter's
            // current data rather than from a recycled view.
            rows.add(EventCastHost.visibleTexts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    static ArrayList<String> firstTexts(ArrayList<ArrayList<String>> rows) {
        ArrayList<String> texts = new ArrayList<>();
        for (ArrayList<String> row : rows) {
            // Assumes every row shows at least one text; a row with none would throw here.
            texts.add(row.get(0));
        }
        return texts;
    }

    @Test
    public void eventsShowOnePerRowUnderTheirDayHeaderWithTheNowBadge() {
        long now = TimeHelper.getInstance().currentTime().getTime();
        // Moves e2 to start ten minutes ago (now - 600000) and end fifty minutes ahead (now +
        // 3000000). That puts it on now, so it shows under today's header with the Now badge.
        FirebaseDatabase.getInstance().getReference().child("_v1_0/objects/events/e2/_v1_0/_current")
                .updateChildren(Map.of("startDate", now - 600000, "endDate", now + 3000000));

        ArrayList<ArrayList<String>> rows = rows(openList(0));

        // Day headers use this formatter, as in June 1, 2026, so today's header is built the same
        // way.
        String today = TimeHelper.getInstance().monthDayYearDateFormatter.format(new Date(now));
        assertEquals(Arrays.asList("Sessions", "June 1, 2026", "Keynote", "June 2, 2026", "Breakfast", today, "Now",
                "Questions", "Answer first", "Answer second"), firstTexts(rows));
        // Row 2 is the Keynote row, and its texts in order are name, time range, place and the
        // schedule button's label.
        assertEquals(Arrays.asList("Keynote", "9:00 AM - 10:00 AM", "Main Hall", "My Schedule"), rows.get(2));
        // Row 6 begins with the Now badge, so the event name is only checked to be among its
        // texts.
        assertTrue(rows.get(6).contains("Workshop"));
    }

    @Test
    public void addButtonOfAnEventRowPutsTheEventOnMySchedule() {
        ListView list = openList(0);
        // Row 2 is the Keynote (e1) row. Clicking its scheduleButton should set scheduled on the
        // user's own copy of e1.
        list.getAdapter().getView(2, null, list).findViewById(R.id.scheduleButton).performClick();
        host.runFor(1000);

        assertEquals(true, read(FirebaseHelper.firebaseDatabaseReferenceForUser_Events(FirebaseHelper.currentUserId())
                .child("e1/_v1_0/_current/scheduled")).getValue());
    }

    @Test
    public void sectionsByGameIdsByOrganizationAndOfSettingsShowTheirRows() {
        // Tab 1 holds a games section, a people section and a settings section, each with its
        // title row first.
        assertEquals(Arrays.asList("Games", "Chess", "People", "Ada", "Settings", "Track", "None"), firstTexts(rows(openList(1))));
    }

    @Test
    public void anEventOrPersonWithSeveralOfASectionsTagsShowsOnce() {
        for (String path : Arrays.asList("events/e1", "people/ada")) {
            // Gives both e1 and Ada the tags t1 and t2, then replaces tab 1's sections with two
            // sections that each ask for both tags. Each item must still show once, not once per
            // tag.
            FirebaseDatabase.getInstance().getReference().child("_v1_0/objects/" + path + "/_v1_0/_current/tagIds").setValue(Map.of("t1", "t1", "t2", "t2"));
        }
        FirebaseHelper.firebaseDatabaseReferenceForApp("eventcast-sample").child("_v1_0/_current/display/tabBar/tabs/1/viewGroups/0/views/0/list/sections")
                .setValue(Arrays.asList(Map.of("type", "events_with_tag_ids", "title", "Tagged", "tagIds", Arrays.asList("t1", "t2")),
                        Map.of("type", "people_with_tag_ids", "title", "Tagged people", "tagIds", Arrays.asList("t1", "t2"))));

        assertEquals(Arrays.asList("Tagged", "June 1, 2026", "Keynote", "Tagged people", "Ada"), firstTexts(rows(openList(1))));
    }

    @Test
    public void userSettingDetailGridWritesTheChosenValue() {
        ListView list = openList(1);
        // Position 5 is the Track setting row, counting Games, Chess, People, Ada, Settings, Track
        // from 0. Clicking it should open UserSettingDetailActivity.
        list.performItemClick(null, 5, 5);
        host.runFor(500);
        GridView grid = EventCastHost.first(host.front().getWindow().getDecorView(), GridView.class);
        assertTrue(host.front() instanceof UserSettingDetailActivity);

        // Choosing grid item 1 should write designer as the only value and return to the list
        // screen.
        grid.performItemClick(null, 1, 1);

        assertEquals(Map.of("designer", "designer"), read(FirebaseHelper.firebaseDatabaseReferenceForUser_UserSettingWithUserIdWithUserSettingId(
                FirebaseHelper.currentUserId(), "track").child("_v1_0/_current/userSettingValues")).getValue());
        assertTrue(host.front() instanceof DisplayViewDisplayListActivity);
    }

    // From the launcher, on a database with two sections of a kind in one list: its grid opens each list.
    ListView launchAndOpen(String view) {
        // Set before startApp so the launch reads eventcast-lists.json instead of the file seed
        // chose.
        System.setProperty("eventcast.database", "src/test/resources/eventcast-lists.json");
        host.startApp();
        host.runFor(3000);
        host.tapRow(view);
        host.runFor(2000);
        return EventCastHost.first(host.front().getWindow().getDecorView(), ListView.class);
    }

    @Test
    public void settingsAndNotificationSectionsShowOnlyTheirOwnRows() {
        assertEquals(Arrays.asList("Tracks", "Track", "None", "Meals", "Meal", "None", "News", "Welcome", "Alerts", "Running late", "Questions", "Answer first"),
                firstTexts(rows(launchAndOpen("Mine"))));
    }

    @Test
    public void aListOfOnlyLinksShowsItsLinks() {
        assertTrue(EventCastHost.visibleTexts(launchAndOpen("Links")).containsAll(Arrays.asList("Sites", "Website")));
    }

    @Test
    public void aScheduledOnlySectionAloneInItsListShowsTheEventsTheUserScheduled() {
        System.setProperty("eventcast.database", "src/test/resources/eventcast-lists.json");
        // Schedules e1 for the user before launch, so the scheduled-only section has exactly one
        // event to show.
        new Event(read(FirebaseHelper.firebaseDatabaseReferenceForEvent("e1"))).setUserScheduledAndUserAlertOffset(true, null);

        assertEquals(Arrays.asList("My sessions", "June 1, 2026", "Keynote"), firstTexts(rows(launchAndOpen("Scheduled"))));
    }

    @Test
    public void noEventShowsTwiceAfterTheLookupTablesIdsChange() {
        ListView list = launchAndOpen("Picks");
        // The lookup table's ids change while the list is open. After the rebuild, e1 must appear
        // once, followed by e2 under the same day header.
        FirebaseHelper.firebaseDatabaseReferenceForView("picks").child("_v1_0/_current/lookupTable/eventIds").setValue(Arrays.asList("e1", "e2"));
        host.runFor(2000);

        assertEquals(Arrays.asList("June 1, 2026", "Keynote", "Workshop"), firstTexts(rows(list)));
    }

    @Test
    public void aPromptLinkInAGridsListShowsThePrompt() {
        launchAndOpen("Mine");
        host.tapRow("Answer first");

        assertTrue(host.front() instanceof UserSettingPromptActivity);
        assertTrue(EventCastHost.visibleTexts(host.front().getWindow().getDecorView()).contains("First question"));
    }

    static EventVM eventRow(ListView list, String eventId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Scans the adapter for the first EventVM row whose event key equals eventId, skipping
            // headers and other row kinds. It returns null if there is none.
            if (list.getAdapter().getItem(i) instanceof EventVM && ((EventVM) list.getAdapter().getItem(i)).event.key.equals(eventId)) {
                return (EventVM) list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    @Test
    public void onlyTheEventRowsShownKeepUpdatingTheirBadges() {
        ListView list = openList(0);
        // Taken before e1 is renamed. After the rename and the run, the test expects eventRow to
        // return a different EventVM for e2, and this old one must stay silent.
        EventVM replaced = eventRow(list, "e2");
        FirebaseDatabase.getInstance().getReference().child("_v1_0/objects/events/e1/_v1_0/_current/name").setValue("Opening");
        host.runFor(1000);

        final ArrayList<EventVM> changed = new ArrayList<>();
        EventVM.EventVMListener listener = new EventVM.EventVMListener() {
            @Override
            public void eventVMBadgeChanged(EventVM eventVM, EventVM.EventBadge badge) {
                changed.add(eventVM);
            }
        };
        replaced.listener = listener;
        eventRow(list, "e2").listener = listener;
        // the Workshop is on now: its badge changes from None to Now
        long now = TimeHelper.getInstance().currentTime().getTime();
        // Both the old and the current view models get a start one minute ago and an end an hour
        // ahead, so either would see its badge change if it were still updating.
        for (EventVM eventVM : Arrays.asList(replaced, eventRow(list, "e2"))) {
            eventVM.event.startDate = new Date(now - 60000);
            eventVM.event.endDate = new Date(now + 3600000);
        }
        host.runFor(2000);
        // Exactly one report is expected, from the EventVM still in the adapter.
        assertEquals(Arrays.asList(eventRow(list, "e2")), changed);
    }

    @Test
    public void aListLeftIsNotRebuiltWhenItsListOrLookupTableChanges() {
        System.setProperty("eventcast.database", "src/test/resources/eventcast-lists.json");
        // Index 3 of tab 0's first view group is the picks view. Its list.refExtension is the node
        // rewritten below.
        App.Display.View picks = new App(read(FirebaseHelper.firebaseDatabaseReferenceForApp("eventcast-sample"))).display.tabBar.tabs.get(0).viewGroups.get(0).views.get(3);
        ActivityController<DisplayViewDisplayListActivity> left = Robolectric.buildActivity(DisplayViewDisplayListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DisplayViewDisplayListActivity.class).putExtra("appDisplayView", picks)).setup();
        host.runFor(2000);
        ListView list = EventCastHost.first(left.get().getWindow().getDecorView(), ListView.class);
        ListAdapter shown = list.getAdapter();
        // The activity goes through pause, stop and destroy before the changes, so a listener it
        // left attached would show up as a replaced adapter.
        left.pause().stop().destroy();

        FirebaseHelper.firebaseDatabaseReferenceForView("picks").child("_v1_0/_current/lookupTable/eventIds").setValue(Arrays.asList("e1", "e2"));
        FirebaseDatabase.getInstance().getReference().child(picks.list.refExtension).child("sections/0/title").setValue("Picked");
        host.runFor(2000);
        // The same adapter instance must remain, proving that neither change rebuilt the list left
        // behind.
        assertSame(shown, list.getAdapter());
    }
}
