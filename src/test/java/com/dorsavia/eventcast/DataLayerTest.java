/*
 * Robolectric tests of the model and data layer against the same JSON test database, with no
 * activity started. They cover parsing of the App display tree, index objects, images, maps and
 * conditions from snapshots, and the Firebase paths and queries. They also cover
 * RelevantFirebaseObjectsHelper loading and stopping, ConditionManager version checks, and
 * AppDisplayViewManager teardown. Data is read through EventCastHost.read, which turns a reference
 * or query into a DataSnapshot. Many tests first write their own nodes with setValue, so the
 * snapshot they read includes those nodes.
 */
package com.dorsavia.eventcast;

import android.provider.Settings;

import com.dorsavia.eventcast.helpers.managers.ConditionManager;
import com.dorsavia.eventcast.helpers.managers.display_managers.AppDisplayViewManager;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.FirebaseObjectsHolder;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.FirebaseQueryTracker;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.RelevantFirebaseObjectsHelper;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;
import com.dorsavia.eventcast.model.firebase_objects.indexes.App_Device;
import com.dorsavia.eventcast.model.firebase_objects.indexes.App_User;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_Event;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_ToDo;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSettingPrompt;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Event;
import com.dorsavia.eventcast.model.firebase_objects.objects.Location;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.Condition;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.ImageGroup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static com.dorsavia.eventcast.EventCastHost.read;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Before
    public void seed() {
        // Points the database at the test JSON before any Firebase call. The anonymous sign-in
        // gives FirebaseHelper.currentUserId a value for the tests that write rows for the current
        // user.
        System.setProperty("eventcast.database", "src/test/resources/eventcast-test.json");
        FirebaseAuth.getInstance().signInAnonymously();
    }

    @Test
    public void appDisplayTreeIsParsedFromTheDatabase() {
        // Parses the whole App from its root snapshot, so one test covers the nested Display,
        // TabBar, Tab, ViewGroup, View and List.Section types.
        App app = new App(read(FirebaseHelper.firebaseDatabaseReferenceForApp("eventcast-sample")));

        assertEquals("tab_bar", app.display.type);
        App.Display.TabBar.Tab schedule = app.display.tabBar.tabs.get(0);
        App.Display.TabBar.Tab explore = app.display.tabBar.tabs.get(1);
        assertEquals(Arrays.asList("Schedule", "extended_navigation_bar", "Explore", "extended_grids"),
                Arrays.asList(schedule.title, schedule.type, explore.title, explore.type));
        App.Display.View agenda = schedule.viewGroups.get(0).views.get(0);
        assertEquals("list", agenda.type);
        // eventIds of the Agenda list's first section is compared as an ordered list, so its order
        // must match the stored order e1, e2, e3.
        assertEquals(Arrays.asList("e1", "e2", "e3"), agenda.list.sections.get(0).eventIds());
        assertEquals("https://example.org", explore.viewGroups.get(0).views.get(2).externalOverrideUrl);
    }

    @Test
    public void modelsReadAnInlineSettingAndTheDeviceTokenTheAppWrites() {
        // Replaces the display's userSettings with a full object under _v1_0/_current in place of
        // an id, so userSettings() must parse the embedded object.
        FirebaseHelper.firebaseDatabaseReferenceForApp("eventcast-sample").child("_v1_0/_current/display/userSettings")
                .setValue(Map.of("inline", Map.of("_v1_0", Map.of("_current", Map.of("title", "Inline")))));
        App app = new App(read(FirebaseHelper.firebaseDatabaseReferenceForApp("eventcast-sample")));
        assertEquals("Inline", app.display.userSettings().get(0).title);

        // Sets Robolectric's ANDROID_ID to device-1, so the token written by
        // sendRegistrationToServer lands where the App_Device read then looks for it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        MyFirebaseInstanceIDService.sendRegistrationToServer("token-1");
        assertEquals("token-1", new App_Device(read(FirebaseHelper.firebaseDatabaseReferenceForApp_DeviceWithAppIdWithDeviceId("eventcast-sample", "device-1"))).token);
    }

    @Test
    public void indexesKnowTheirOwnerAndWhetherTheirContainedObjectIsThere() {
        // index() writes only a scheduled flag and no id field, so each index constructor must
        // recover its owner id from the snapshot's path.
        assertEquals("eventcast-sample", new App_Device(index(FirebaseHelper.firebaseDatabaseReferenceForApp_DeviceWithAppIdWithDeviceId("eventcast-sample", "d1"))).appId);
        assertEquals("eventcast-sample", new App_User(index(FirebaseHelper.firebaseDatabaseReferenceForApp_User("eventcast-sample", "u1"))).appId);
        User_UserSetting setting = new User_UserSetting(index(FirebaseHelper.firebaseDatabaseReferenceForUser_UserSettingWithUserIdWithUserSettingId("u1", "track")));
        // This setting row names no prompt, so userSettingPromptId() must be null.
        assertEquals(Arrays.asList("u1", null), Arrays.asList(setting.userId, setting.userSettingPromptId()));
        assertEquals("u1", new User_UserSettingPrompt(index(FirebaseHelper.firebaseDatabaseReferenceForUser_UserSettingPromptWithUserIdWithUserSettingPromptId("u1", "first"))).userId);
        User_Event userEvent = new User_Event(index(FirebaseHelper.firebaseDatabaseReferenceForUser_EventWithUserIdWithEventId("u1", "e1")));
        User_ToDo userToDo = new User_ToDo(index(FirebaseHelper.firebaseDatabaseReferenceForUser_ToDoWithUserIdWithToDoId("u1", "badge")));
        // Both results are false because index() stored only the scheduled flag, not the related
        // objects.
        assertEquals(Arrays.asList("u1", "u1", false, false), Arrays.asList(userEvent.userId, userToDo.userId,
                userEvent.containsAllDenormalizedRelationshipObjects(), userToDo.containsAllDenormalizedRelationshipObjects()));

        // Scheduling event e1 writes a User_Event for the anonymous user that is expected to carry
        // the related objects, so the same check on that row must return true.
        new Event(read(FirebaseHelper.firebaseDatabaseReferenceForEvent("e1"))).setUserScheduled(true);
        read(FirebaseDatabase.getInstance().getReference()); // lets the app's write land
        assertEquals(true, new User_Event(read(FirebaseHelper.firebaseDatabaseReferenceForUser_EventWithUserIdWithEventId(
                FirebaseHelper.currentUserId(), "e1"))).containsAllDenormalizedRelationshipObjects());
    }

    /**
     * Overwrites the node at ref with a minimal versioned row, scheduled: true under
     * _v1_0/_current, and returns the snapshot read back.
     */
    DataSnapshot index(DatabaseReference ref) {
        ref.child("_v1_0/_current").setValue(Map.of("scheduled", true));
        return read(ref);
    }

    @Test
    public void programQueryFindsOnlyThatProgramsEvents() {
        HashSet<String> keys = new HashSet<>();
        // The program query must match exactly e1 and e2 for prog1. A set is used because the
        // order of the children is not part of the check.
        for (DataSnapshot event : read(FirebaseHelper.firebaseDatabaseQueryForEventsWithProgramId("prog1")).getChildren()) {
            keys.add(event.getKey());
        }
        assertEquals(new HashSet<>(Arrays.asList("e1", "e2")), keys);
    }

    @Test
    public void trackingDeeperAlsoLoadsTheEventsLocation() {
        // Each call builds a new helper. Without trackDeeper only event e1 is loaded and the
        // Location holder is missing or empty; with trackDeeper, e1's location hall is loaded as
        // well.
        assertEquals(Arrays.asList("e1"), keysLoaded(Event.class, false));
        assertEquals(new ArrayList<String>(), keysLoaded(Location.class, false));
        assertEquals(Arrays.asList("hall"), keysLoaded(Location.class, true));
    }

    /**
     * Tracks event e1 with a fresh RelevantFirebaseObjectsHelper and returns the keys held for
     * type; a type with no holder gives an empty list.
     */
    ArrayList<String> keysLoaded(Class type, boolean trackDeeper) {
        final ArrayList<FirebaseObjectsHolder> loaded = new ArrayList<>();
        ArrayList<FirebaseQueryTracker> trackers = new ArrayList<>();
        trackers.add(new FirebaseQueryTracker(Event.class, Event.class, "e1"));
        new RelevantFirebaseObjectsHelper(trackers, new RelevantFirebaseObjectsHelper.RelevantFirebaseObjectsHelperListener() {
            @Override
            public void relevantFirebaseObjectsHelperDidFinishInitialLoad(ArrayList<FirebaseObjectsHolder> holders, RelevantFirebaseObjectsHelper sender) {
                loaded.addAll(holders);
            }

            @Override
            public void relevantFirebaseObjectsHelperDidAddFirebaseObjectsHolderAfterInitialLoad(FirebaseObjectsHolder holder, RelevantFirebaseObjectsHelper sender) {
            }
        }, trackDeeper);
        // Reading the root is relied on as a wait, so that the initial-load callback has filled
        // loaded before the holder is looked up.
        EventCastHost.read(FirebaseDatabase.getInstance().getReference());
        FirebaseObjectsHolder holder = FirebaseObjectsHolder.firebaseObjectsHolderFor(type, loaded);
        ArrayList<String> keys = new ArrayList<>();
        for (FirebaseObject object : holder == null ? new ArrayList<FirebaseObject>() : holder.allObjects()) {
            keys.add(object.key);
        }
        return keys;
    }

    @Test
    public void versionConditionsCompareDottedNumbers() {
        // Together, greater_than_or_equals passing and greater_than failing pin the app version at
        // 3.0.1. less_than 3.0.10 passing shows the parts compare as numbers (1 < 10), not as
        // text, and 3 does not equal 3.0.1.
        assertEquals(true, passes("eventcast_android_version", "greater_than_or_equals", "3.0.1"));
        assertEquals(false, passes("eventcast_android_version", "greater_than", "3.0.1"));
        assertEquals(true, passes("eventcast_android_version", "less_than", "3.0.10"));
        assertEquals(false, passes("eventcast_android_version", "equals", "3"));
        // "android_version" is the device's Android release (15 on SDK 35), not the app's version
        assertEquals(true, passes("android_version", "greater_than_or_equals", "10"));
    }

    /**
     * Builds a condition with one entry in all: its path type is the given key, and its single
     * check applies test to value. It then returns the first report the ConditionManager gives
     * during startEvalualting; the result is null if no report arrives synchronously.
     */
    Boolean passes(String type, String test, String value) {
        Map<String, Object> check = new HashMap<>();
        check.put("method", "value");
        check.put("test", test);
        check.put("value", value);
        Map<String, Object> subCondition = new HashMap<>();
        subCondition.put("path", new HashMap<>(Map.of("type", type)));
        subCondition.put("checks", Arrays.asList(check));
        // conditions/c is overwritten on every call, so each call evaluates only its own check.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("conditions/c");
        ref.setValue(Map.of("_v1_0", Map.of("all", Arrays.asList(subCondition))));
        final Boolean[] result = new Boolean[1];
        new ConditionManager(new Condition(read(ref)), new ConditionManager.ConditionManagerListener() {
            @Override
            public void conditionManagerDidReportPassing(Boolean passes, ConditionManager conditionManager) {
                result[0] = passes;
            }
        }, new ArrayList<>()).startEvalualting();
        return result[0];
    }

    @Test
    public void appListsHoldOnlyResolvedObjectsAndSectionsReadAPlainOrganizationId() {
        DatabaseReference app = FirebaseHelper.firebaseDatabaseReferenceForApp("eventcast-sample").child("_v1_0/_current");
        // userSettingPrompts gets one plain id, first, and one object without a _current node;
        // only the id may come through.
        app.child("display/userSettingPrompts").setValue(Map.of("a", "first", "b", Map.of("title", "No current node")));
        DatabaseReference section = app.child("display/tabBar/tabs/1/viewGroups/0/views/0/list/sections/2");
        // An organizationId written as a plain string on the section must be read back unchanged.
        section.child("organizationId").setValue("org1");
        section.child("userSettingPromptIds").setValue(Arrays.asList("first"));
        App.Display display = new App(read(FirebaseHelper.firebaseDatabaseReferenceForApp("eventcast-sample"))).display;
        App.Display.View.List.Section settings = display.tabBar.tabs.get(1).viewGroups.get(0).views.get(0).list.sections.get(2);

        assertEquals(Arrays.asList("first"), display.userSettingPromptIds());
        // The prompt and setting lists hold only objects that are already resolved, and none are
        // yet, so their three sizes add up to 0.
        assertEquals(0, display.userSettingPrompts().size() + settings.userSettingPrompts().size() + settings.userSettings().size());
        assertEquals("org1", settings.organizationId());
        // Putting the loaded UserSetting track into the section's first dictionary resolves that
        // entry, so userSettings() then returns it with its title.
        settings.userSettingsDictArray.get(0).put("track", new UserSetting(read(FirebaseHelper.firebaseDatabaseReferenceForUserSetting("track"))));
        assertEquals("Track", settings.userSettings().get(0).title);
    }

    @Test
    public void mapsAndConditionsSkipAMalformedEntry() {
        DatabaseReference map = FirebaseHelper.firebaseDatabaseReferenceForMap("campus");
        // A locations list that mixes the id hall with an object lacking a _current node must keep
        // only hall.
        map.child("_v1_0/_current/locations").setValue(Arrays.asList("hall", Map.of("name", "No current node")));
        assertEquals(Arrays.asList("hall"), new com.dorsavia.eventcast.model.firebase_objects.objects.Map(read(map)).locationIds());

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("conditions/c");
        Map<String, Object> check = Map.of("method", "value", "test", "equals", "value", "1");
        // Three malformed entries: the string bad in all is dropped, a path given as a string
        // becomes null, and in checks only the map survives. This gives sizes 1 and 1 and a null
        // path.
        ref.setValue(Map.of("_v1_0", Map.of("all", Arrays.asList("bad", Map.of("path", "bad", "checks", Arrays.asList("bad", check))))));
        Condition condition = new Condition(read(ref));
        assertEquals(Arrays.asList(1, 1, null), Arrays.asList(condition.all.size(), condition.all.get(0).checks.size(), condition.all.get(0).path));
    }

    @Test
    public void imageGroupReadsWholeNumberSizesAndOriginalLinks() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("images/i");
        // Sizes are stored as integers but expected back as 608.0 and 1080.0, so they must be read
        // as doubles. The JSON keys cover, icon and tile fill coverImage, iconImage and tileImage.
        ref.setValue(Map.of("_v1_0", Map.of("cover", Map.of("originalUrl", "c", "sizes", Map.of("size1080x608", Map.of("height", 608, "width", 1080))),
                "icon", Map.of("originalUrl", "i"), "tile", Map.of("originalUrl", "t"))));
        ImageGroup group = new ImageGroup(read(ref));
        assertEquals(Arrays.asList("c", "i", "t", 608.0, 1080.0), Arrays.asList(group.coverImage.originalUrl, group.iconImage.originalUrl,
                group.tileImage.originalUrl, group.coverImage.size1080x608.height, group.coverImage.size1080x608.width));
    }

    @Test
    public void aQueryAskedForTwiceStopsOnlyWhenBothAreStoppedAndACopiedHolderStaysApart() throws Exception {
        // Two equal trackers for one query: listening must continue until each of the two has been
        // stopped.
        FirebaseQueryTracker first = new FirebaseQueryTracker(Event.class, Event.class, "e1");
        // no listener is told of the initial load
        RelevantFirebaseObjectsHelper helper = new RelevantFirebaseObjectsHelper(new ArrayList<>(Arrays.asList(first, new FirebaseQueryTracker(Event.class, Event.class, "e1"))), null, false);
        // stopTrackingObjects and firebaseObjectsHolderFor are private, so the test reaches them
        // through reflection.
        Method stop = RelevantFirebaseObjectsHelper.class.getDeclaredMethod("stopTrackingObjects", ArrayList.class);
        Method holderFor = RelevantFirebaseObjectsHelper.class.getDeclaredMethod("firebaseObjectsHolderFor", Class.class);
        stop.setAccessible(true);
        holderFor.setAccessible(true);
        DatabaseReference name = FirebaseHelper.firebaseDatabaseReferenceForEvent("e1").child("_v1_0/_current/name");
        read(name);
        FirebaseObjectsHolder events = (FirebaseObjectsHolder) holderFor.invoke(helper, Event.class);

        // Stopping with a third, equal tracker counts as one of the two stops. Listening must go
        // on, so the Opening write reaches the Event that is held.
        stop.invoke(helper, new ArrayList<>(Arrays.asList(new FirebaseQueryTracker(Event.class, Event.class, "e1"))));
        name.setValue("Opening");
        read(name);
        assertEquals("Opening", ((Event) events.objectsDict.get("e1")).name);
        // A second stop ends listening, so the later Closing write must leave the held name at
        // Opening.
        stop.invoke(helper, new ArrayList<>(Arrays.asList(first)));
        name.setValue("Closing");
        read(name);
        assertEquals("Opening", ((Event) events.objectsDict.get("e1")).name);

        // The copy must be independent: removing e1 from the original still leaves one object in
        // the copy.
        FirebaseObjectsHolder copy = events.copyFirebaseObjectsHolder(events);
        events.removeObject(events.objectsDict.get("e1"));
        assertEquals(1, copy.allObjects().size());
    }

    @Test
    public void aViewWithoutATypeUpdatesAndItsManagerStopsListeningOnceRemoved() {
        // A view with a title but no type must still give a manager that survives a snapshot read
        // and updateManifest.
        DatabaseReference view = FirebaseDatabase.getInstance().getReference().child("views/v");
        view.setValue(Map.of("title", "Untyped"));
        AppDisplayViewManager manager = new AppDisplayViewManager(new App.Display.View(read(view)), null, new ArrayList<>());
        read(view);
        manager.updateManifest();

        // After removeEverything, a view group added in the database must not create any child
        // manager, so childrenDisplayManagers stays empty.
        manager.removeEverything();
        view.child("viewGroups/g").setValue(Map.of("title", "Added"));
        read(view);
        assertEquals(0, manager.childrenDisplayManagers.size());
    }
}
