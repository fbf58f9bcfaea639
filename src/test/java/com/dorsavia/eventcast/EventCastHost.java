package com.dorsavia.eventcast;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.providers.calendar.CalendarProvider;
import com.dorsavia.eventcast.controllers.vcs.DisplayViewGoogleMapActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host: starts EventCast as Android would, under Robolectric, on the database file named by
 * -Deventcast.database (default stubs/sample-database.json), and prints the screen in front.
 * -Deventcast.answer=<title> taps that answer on a prompt screen, then prints the next screen.
 * Run: mvn -q test -Dtest=EventCastHost -Deventcast.database=stubs/sample-database.json
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class EventCastHost {

    /**
     * Every activity the host has built, in start order; front() searches it from the end.
     */
    public final ArrayList<Activity> activities = new ArrayList<>();
    public final ArrayList<String> openedUrls = new ArrayList<>();
    ServiceController<PromptManager> promptManager;
    /**
     * Connections that have already had onServiceConnected, so each one gets it only once.
     */
    final HashSet<ServiceConnection> connected = new HashSet<>();
    /**
     * The start id passed to PromptManager is this count after the increment, so the first start
     * uses id 1.
     */
    int serviceStarts = 0;

    @Test
    public void start() {
        if (System.getProperty("eventcast.database", "").isEmpty()) {
            System.setProperty("eventcast.database", "stubs/sample-database.json");
        }
        startApp();
        runFor(5000);
        System.out.println(screen());
        String answer = System.getProperty("eventcast.answer", "");
        // tap returns false when no view shows the answer, and then nothing more is printed.
        if (!answer.isEmpty() && tap(answer)) {
            runFor(5000);
            System.out.println(screen());
        }
    }

    /** A touch screen: registers what the device provides (calendar, device id), grants the calendar, and launches the launcher activity. */
    public void startApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Backs the calendar authority with a provider so the app's inserts and queries work; a
        // test may register another one afterwards.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        // Granted up front so the app's calendar calls are not refused.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // A fixed device id, so whatever the app derives from it is the same on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Only created here; its start command is delivered by startWhatWasStarted once the app
        // starts it.
        promptManager = Robolectric.buildService(PromptManager.class).create();
        // Robolectric would connect a binding before the start command; the host connects them itself, in Android's order
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PromptManager.class));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activities.add(Robolectric.buildActivity(MainActivity.class, launcher).setup().get());
    }

    /** Opens the campus map with this location selected, and returns the map it draws on. */
    public GoogleMap openCampusMap(String locationIdSelected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayViewGoogleMapActivity.class)
                .putExtra("mapId", "campus").putExtra("locationIdSelected", locationIdSelected);
        activities.add(Robolectric.buildActivity(DisplayViewGoogleMapActivity.class, intent).setup().get());
        runFor(2000);
        final GoogleMap[] map = new GoogleMap[1];
        // The map is handed over only through the callback; if it has not run within runFor(100),
        // null is returned.
        first(front().getWindow().getDecorView(), MapView.class).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        runFor(100);
        return map[0];
    }

    /** Runs the main looper one task at a time for this long of the app's time, starting what the app starts. */
    public void runFor(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        startWhatWasStarted();
        while (true) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            // Zero means nothing is queued; tasks due after end stay queued for a later runFor.
            if (next == 0 || next > end) {
                break;
            }
            looper.runOneTask();
            // A task may start services or activities; they are built before the next task runs.
            startWhatWasStarted();
        }
        // The clock then moves on to end even when the queue empties early; runFor(1000) with its
        // last task due at +300 ms advances 700 ms more, so delayed tasks fall due by elapsed
        // time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
    }

    void startWhatWasStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        // All started services are drained, but only the first start of PromptManager is
        // delivered; any later start, or a start of another service, is dropped.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            // the app starts PromptManager once
            if (serviceStarts == 0 && service.getComponent().getClassName().equals(PromptManager.class.getName())) {
                promptManager.startCommand(0, ++serviceStarts);
            }
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // An intent with no component, such as a link, is recorded and never launched.
            if (intent.getComponent() == null) {
                openedUrls.add(String.valueOf(intent.getData()));
                continue;
            }
            try {
                // A component must name an Activity class on the test classpath, or the run stops
                // with IllegalStateException.
                Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(activityClass, intent).setup().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // then the bindings made since, as Android delivers onServiceConnected after onStartCommand
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            if (connected.add(connection)) {
                // Every binding is treated as a binding to PromptManager and gets the binder from
                // its onBind.
                connection.onServiceConnected(new ComponentName(app, PromptManager.class), promptManager.get().onBind(null));
                // The connection may start more activities or services; they are handled before
                // the next connection.
                startWhatWasStarted();
            }
        }
    }

    /** The activity in front: the last one started that is not finishing. */
    public Activity front() {
        // Null when no activity was started or every one is finishing.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** The front activity's name and the text of its visible views, in order. */
    public String screen() {
        Activity activity = front();
        StringBuilder text = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        for (String line : visibleTexts(activity.getWindow().getDecorView())) {
            text.append(line).append("\n");
        }
        return text.toString();
    }

    public static ArrayList<String> visibleTexts(View view) {
        ArrayList<String> texts = new ArrayList<>();
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Depth-first, with a parent's text before its children's; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the visible view whose text is given (the first view holding it that takes clicks, or its cell's button), then runs the app for a second. */
    public boolean tap(String text) {
        // Walks up from the view holding the text; the first ancestor that has a click listener,
        // or holds an R.id.button that has one, is clicked.
        for (View v = find(front().getWindow().getDecorView(), text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View button = v.hasOnClickListeners() ? v : v.findViewById(R.id.button);
            if (button != null && button.hasOnClickListeners()) {
                button.performClick();
                runFor(1000);
                return true;
            }
        }
        return false;
    }

    /** Taps the first row of a shown list or grid whose views show this text, then runs the app for a second. */
    public void tapRow(String text) {
        ArrayList<AbsListView> lists = new ArrayList<>();
        all(front().getWindow().getDecorView(), AbsListView.class, lists);
        for (AbsListView list : lists) {
            // Lists that are not shown are skipped; each row view is built fresh from the adapter,
            // with no recycled view.
            for (int i = 0; list.isShown() && i < list.getAdapter().getCount(); i++) {
                if (visibleTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
                    // Passes a null view, with the index as both position and id.
                    list.performItemClick(null, i, i);
                    runFor(1000);
                    return;
                }
            }
        }
        // Throws instead of returning false, so a missing row fails the test at once.
        throw new AssertionError("no row shows " + text);
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the whole text only, never a substring.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A one-off read through the app's database, run on the main looper. */
    public static DataSnapshot read(Query query) {
        final DataSnapshot[] result = new DataSnapshot[1];
        // The listener runs on the main looper, and idle() drains it before returning; if no data
        // arrives, the result is null.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    public static <T extends View> T first(View view, Class<T> type) {
        ArrayList<T> found = new ArrayList<>();
        all(view, type, found);
        // The first match in depth-first order, with a parent before its children; null if nothing
        // matches.
        return found.isEmpty() ? null : found.get(0);
    }

    static <T extends View> void all(View view, Class<T> type, ArrayList<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
