/*
 * Robolectric tests that start the full app against the JSON database named by the
 * eventcast.database property, then check what the screen shows after taps and after live edits to
 * that database. Each test starts from start(), which launches the app and calls runFor(3000)
 * before anything is asserted. Screen checks collect the texts from the front activity's decor
 * view with EventCastHost.visibleTexts, and some checks look up widgets such as the ViewPager,
 * Spinner and GridView with EventCastHost.first.
 */
package com.dorsavia.eventcast;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.ListAdapter;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.dorsavia.eventcast.controllers.vcs.AppDisplayTabBarFragment;
import com.dorsavia.eventcast.controllers.vcs.DisplayExtendedGridsFragment;
import com.dorsavia.eventcast.controllers.vcs.DisplayExtendedNavigationBarFragment;
import com.dorsavia.eventcast.controllers.vcs.DisplayExtendedNavigationBarSubFragment;
import com.dorsavia.eventcast.controllers.vcs.DisplayViewDisplayListActivity;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.AppDisplayViewVM;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix the screen at 411 by 891 dp, so checks that depend on which texts fit on
 * screen stay stable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppStartTest {

    final EventCastHost host = new EventCastHost();

    @Before
    public void start() {
        // Set before startApp, so the data loaded at launch comes from the test JSON file.
        System.setProperty("eventcast.database", "src/test/resources/eventcast-test.json");
        host.startApp();
        host.runFor(3000);
    }

    @Test
    public void startShowsTheTabBarAndTheFirstList() {
        ArrayList<String> screen = EventCastHost.visibleTexts(host.front().getWindow().getDecorView());

        assertTrue(host.front() instanceof MainActivity);
        // Treats the last two visible texts as the bottom tab titles, so this depends on
        // visibleTexts listing the tab bar last.
        assertEquals(Arrays.asList("Schedule", "Explore"), screen.subList(screen.size() - 2, screen.size()));
        assertTrue(screen.containsAll(Arrays.asList("Conference", "Agenda", "Sessions", "Keynote", "Breakfast", "Workshop")));
    }

    @Test
    public void navigationBarSwitchesItsViewsAndViewGroups() {
        // Tapping Map is expected to move the navigation bar's ViewPager to page index 1.
        host.tap("Map");
        assertEquals(1, EventCastHost.first(host.front().getWindow().getDecorView(), ViewPager.class).getCurrentItem());

        // Choosing the spinner's second entry switches view groups; afterwards the second group's
        // texts are visible and the first group's Keynote is not.
        EventCastHost.first(host.front().getWindow().getDecorView(), Spinner.class).setSelection(1);
        host.runFor(1000);
        ArrayList<String> screen = EventCastHost.visibleTexts(host.front().getWindow().getDecorView());
        assertTrue(screen.containsAll(Arrays.asList("Venue", "Rooms", "Hall sessions", "Breakfast")));
        assertFalse(screen.contains("Keynote"));
    }

    @Test
    public void gridShowsOneCellPerViewAndOpensTheListTapped() {
        GridView grid = EventCastHost.first(host.front().getWindow().getDecorView(), GridView.class);
        ListAdapter cells = grid.getAdapter();
        ArrayList<String> views = new ArrayList<>();
        int teams = -1;
        // Only cells backed by AppDisplayViewVM count as views. teams keeps the first such index,
        // which holds Teams given the order asserted below.
        for (int i = 0; i < cells.getCount(); i++) {
            if (cells.getItem(i) instanceof AppDisplayViewVM) {
                views.add(((AppDisplayViewVM) cells.getItem(i)).appDisplayViewTitle());
                teams = teams < 0 ? i : teams;
            }
        }
        assertEquals(Arrays.asList("Teams", "Library", "Website"), views);

        // The first view cell is expected to open DisplayViewDisplayListActivity. teams + 2
        // assumes the three view cells sit next to each other, which makes it the Website cell;
        // its tap is expected to appear only in host.openedUrls.
        grid.performItemClick(null, teams, teams);
        host.runFor(1000);
        assertTrue(host.front() instanceof DisplayViewDisplayListActivity);
        grid.performItemClick(null, teams + 2, teams + 2);
        host.runFor(100);
        assertEquals(Arrays.asList("https://example.org"), host.openedUrls);
    }

    @Test
    public void aTabWhoseTypeChangesIsReplaced() {
        // Changing tab 0's type in the live database must make the app drop the navigation-bar
        // fragment and show that tab as grids, while keeping its title and the list texts.
        FirebaseHelper.firebaseDatabaseReferenceForApp("eventcast-sample").child("_v1_0/_current/display/tabBar/tabs/0/type").setValue("extended_grids");
        host.runFor(2000);

        for (Fragment fragment : ((MainActivity) host.front()).getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof DisplayExtendedNavigationBarFragment);
        }
        ArrayList<String> screen = EventCastHost.visibleTexts(host.front().getWindow().getDecorView());
        assertTrue(screen.containsAll(Arrays.asList("Schedule", "Conference", "Agenda")));
        assertFalse(screen.contains("Keynote"));
    }

    @Test
    public void aTabRenamedLiveShowsItsContent() {
        // A change to the title alone must keep the tab's content, so the new title appears next
        // to the texts of the list that was already shown.
        FirebaseHelper.firebaseDatabaseReferenceForApp("eventcast-sample").child("_v1_0/_current/display/tabBar/tabs/0/title").setValue("Program");
        host.runFor(2000);

        ArrayList<String> screen = EventCastHost.visibleTexts(host.front().getWindow().getDecorView());
        assertTrue(screen.containsAll(Arrays.asList("Program", "Conference", "Agenda", "Keynote")));
    }

    @Test
    public void aSettingThatSwapsANavigationBarsViewsShowsEachPagesOwnContent() {
        // Picks Track in the Teams setting on the Explore tab, opens the first grid cell and goes
        // back to Schedule; that setting swaps the navigation bar's views.
        host.tap("Explore");
        host.tapRow("Teams");
        host.tapRow("Track");
        EventCastHost.first(host.front().getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
        host.runFor(1000);
        host.front().onBackPressed();
        host.tap("Schedule");

        // After the swap, the Builder Corner page must show its own texts, and nothing from the
        // Map page may remain on screen.
        host.tap("Builder Corner");
        ArrayList<String> screen = EventCastHost.visibleTexts(host.front().getWindow().getDecorView());
        assertTrue(screen.containsAll(Arrays.asList("Builder Corner", "Builder sessions")));
        assertFalse(screen.contains("Map"));
    }

    @Test
    public void aListNodeRemovedLiveLeavesTheAppRunning() {
        // Removing the first view's list node while it is displayed must not crash the app; the
        // tab title and the view name stay visible.
        FirebaseHelper.firebaseDatabaseReferenceForApp("eventcast-sample").child("_v1_0/_current/display/tabBar/tabs/0/viewGroups/0/views/0/list").removeValue();
        host.runFor(2000);

        assertTrue(EventCastHost.visibleTexts(host.front().getWindow().getDecorView()).containsAll(Arrays.asList("Schedule", "Agenda")));
    }

    @Test
    public void aDestroyedMainActivityStopsFollowingTheAppsTimeZone() {
        // Reads Robolectric's private controller field from the activity's shadow, so the test can
        // drive MainActivity through pause, stop and destroy itself.
        ActivityController<?> main = ReflectionHelpers.getField(shadowOf(host.front()), "controller");
        main.pause().stop().destroy();
        // Once MainActivity is destroyed, a time-zone change in the database must not reach
        // MainActivity.timeZone, which keeps America/Chicago.
        FirebaseHelper.firebaseDatabaseReferenceForApp("eventcast-sample").child("_v1_0/_current/timeZone").setValue("Europe/Paris");
        host.runFor(1000);

        assertEquals("America/Chicago", MainActivity.timeZone);
    }

    @Test
    public void mapShowsTheSelectedLocationTilted() {
        // After the campus map opens on location hall, the camera is expected at a 45 degree tilt
        // with bearing 0.
        GoogleMap map = host.openCampusMap("hall");
        assertEquals(45f, map.getCameraPosition().tilt, 0f);
        assertEquals(0f, map.getCameraPosition().bearing, 0f);
    }

    @Test
    public void aTabBarAndAGridResetAfterTheirViewsExistShowTheirItems() {
        // Both fragments are committed with commitNow before reset, so the resets run after their
        // views exist and must still update those views.
        AppDisplayTabBarFragment tabBar = new AppDisplayTabBarFragment();
        DisplayExtendedGridsFragment grids = new DisplayExtendedGridsFragment();
        ((MainActivity) host.front()).getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabBar).add(android.R.id.content, grids).commitNow();

        // One title and one tag passed to reset give exactly one bottom navigation item. Of the
        // two grid resets, the later title, Partners, must be the one shown.
        tabBar.reset(new ArrayList<Fragment>(), new ArrayList<>(Arrays.asList("Home")), new ArrayList<>(Arrays.asList("schedule")));
        grids.reset(new ArrayList<App.Display.ViewGroup>(), "Sponsors", false);
        grids.reset(new ArrayList<App.Display.ViewGroup>(), "Partners", false);
        host.runFor(500);
        assertEquals(1, EventCastHost.first(tabBar.getView(), AHBottomNavigation.class).getItemsCount());
        assertEquals("Partners", grids.textView.getText().toString());
    }

    @Test
    public void aNavigationBarReplacedLeavesNoneOfItsViewGroupsBehind() {
        // Makes the same type change as aTabWhoseTypeChangesIsReplaced, but checks that no
        // sub-fragment of the replaced navigation bar remains in the fragment manager.
        FirebaseHelper.firebaseDatabaseReferenceForApp("eventcast-sample").child("_v1_0/_current/display/tabBar/tabs/0/type").setValue("extended_grids");
        host.runFor(2000);

        for (Fragment fragment : ((MainActivity) host.front()).getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof DisplayExtendedNavigationBarSubFragment);
        }
    }

    @Test
    public void mapMarkersFollowTheLocationsOfTheMap() {
        GoogleMap map = host.openCampusMap("desk");

        // Rewrites the campus map's location list to desk alone, so the map that is already open
        // must be left with exactly one marker, titled Front Desk.
        FirebaseDatabase.getInstance().getReference().child("_v1_0/objects/maps/campus/_v1_0/_current/locations").setValue(Arrays.asList("desk"));
        host.runFor(1000);
        ArrayList<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertEquals(Arrays.asList("Front Desk"), titles);
    }
}
