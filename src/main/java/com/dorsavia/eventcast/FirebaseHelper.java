/*
 * Builds Firebase Realtime Database references and queries for the app's data tree, all as static
 * methods, so no instance is needed. Every path starts at the root child named by databaseVersion.
 * Below it, "objects" holds one collection per type, each keyed by id, and "indexes" holds
 * per-owner lists under "_data" or "_pure" and then "_items". Each query orders a collection by a
 * child path made from the model class's objectClassVersion() plus "_current" and filters with
 * equalTo. The queries therefore match only records that nest their fields under that version key.
 */
package com.dorsavia.eventcast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_Event;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_ToDo;
import com.dorsavia.eventcast.model.firebase_objects.objects.Event;
import com.dorsavia.eventcast.model.firebase_objects.objects.Game;
import com.dorsavia.eventcast.model.firebase_objects.objects.Performer;
import com.dorsavia.eventcast.model.firebase_objects.objects.Person;
import com.dorsavia.eventcast.model.firebase_objects.objects.Resource;
import com.dorsavia.eventcast.model.firebase_objects.objects.Speaker;
import com.dorsavia.eventcast.model.firebase_objects.objects.ToDo;

public class FirebaseHelper {

    // state, used to control database versioning
    static String databaseVersion = "_v1_0";

    // state access

    public static DatabaseReference firebaseDatabaseReference(){
            // Every reference and query in this class is built from this one, so databaseVersion
            // selects the subtree for all reads and writes; with "_v1_0" the events collection is
            // root/_v1_0/objects/events. Because child() returns a new reference with a fixed
            // path, references made before databaseVersion changes keep pointing at the old
            // subtree.
            return FirebaseDatabase.getInstance().getReference().child(databaseVersion);
    }
    public static String currentUserId() {
        // Returns null when no user is signed in, so callers must check the result before using it
        // as a key in the per-user methods below.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null){
            return FirebaseAuth.getInstance().getCurrentUser().getUid();
        }
        return null;
    }

    // object access

    public static DatabaseReference firebaseDatabaseReferenceForDevices() {
        // Each collection method appends "objects" and a fixed collection name, and each
        // single-object method then appends the id as one more child key.
        return firebaseDatabaseReference().child("objects").child("devices");
    }

    public static DatabaseReference firebaseDatabaseReferenceForDevice(String deviceId) {
        // The id is used as the key as given; since child() treats '/' as a path separator, an id
        // containing a slash would address a deeper nested node instead of one device.
        return firebaseDatabaseReferenceForDevices().child(deviceId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForApps() {
        return firebaseDatabaseReference().child("objects").child("apps");
    }

    public static DatabaseReference firebaseDatabaseReferenceForApp(String appId) {
        // App entries live in objects/apps; the app-level indexes further down take the same appId
        // as their owner key.
        return firebaseDatabaseReferenceForApps().child(appId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForEvents() {
        return firebaseDatabaseReference().child("objects").child("events");
    }

    public static DatabaseReference firebaseDatabaseReferenceForEvent(String eventId) {
        return firebaseDatabaseReferenceForEvents().child(eventId);
    }

    // event queries
    public static Query firebaseDatabaseQueryForEventsWithProgramId(String programId) {
        // programIds is searched as a map keyed by program id: ordering by
        // "<version>/_current/programIds/p7" with equalTo("p7") matches only events whose entry
        // under key p7 holds the value "p7". An event that stores some other value there, such as
        // true, is not returned.
        String prefix = Event.objectClassVersion() + "/_current/programIds/";
        return firebaseDatabaseReferenceForEvents().orderByChild(prefix + programId).equalTo(programId);
    }

    public static Query firebaseDatabaseQueryForEventsWithTagId(String tagId) {
        String prefix = Event.objectClassVersion() + "/_current/tagIds/";
        return firebaseDatabaseReferenceForEvents().orderByChild(prefix + tagId).equalTo(tagId);
    }

    public static Query firebaseDatabaseQueryForEventsWithLocationId(String locationId) {
        // locationId is a single value rather than a map, so the path has no trailing slash and
        // the id is passed only to equalTo; for "loc3" the query is
        // orderByChild("<version>/_current/locationId").equalTo("loc3").
        String prefix = Event.objectClassVersion() + "/_current/locationId";
        return firebaseDatabaseReferenceForEvents().orderByChild(prefix).equalTo(locationId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForGames() {
        return firebaseDatabaseReference().child("objects").child("games");
    }

    public static DatabaseReference firebaseDatabaseReferenceForGame(String gameId) {
        return firebaseDatabaseReferenceForGames().child(gameId);
    }

    // game queries
    public static Query firebaseDatabaseQueryForGamesWithOrganizationId(String organizationId) {
        // Uses Game's own objectClassVersion(), so this path can differ from the event paths if
        // the two classes report different versions; organizationId is single-valued, like
        // locationId on events.
        String prefix = Game.objectClassVersion() + "/_current/organizationId";
        return firebaseDatabaseReferenceForGames().orderByChild(prefix).equalTo(organizationId);
    }

    public static Query firebaseDatabaseQueryForGamesWithTagId(String tagId) {
        String prefix = Game.objectClassVersion() + "/_current/tagIds/";
        // Same map-key pattern as the event tag query: the tag id is both the last path segment
        // and the value matched by equalTo.
        return firebaseDatabaseReferenceForGames().orderByChild(prefix + tagId).equalTo(tagId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForLocations() {
        return firebaseDatabaseReference().child("objects").child("locations");
    }

    public static DatabaseReference firebaseDatabaseReferenceForLocation(String locationId) {
        // Locations are stored as their own objects; events refer to them by the id that the event
        // location query matches.
        return firebaseDatabaseReferenceForLocations().child(locationId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForMaps() {
        return firebaseDatabaseReference().child("objects").child("maps");
    }

    public static DatabaseReference firebaseDatabaseReferenceForMap(String mapId) {
        // Plain keyed access with no matching query method in this class.
        return firebaseDatabaseReferenceForMaps().child(mapId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForOrganizations() {
        return firebaseDatabaseReference().child("objects").child("organizations");
    }

    public static DatabaseReference firebaseDatabaseReferenceForOrganization(String organizationId) {
        return firebaseDatabaseReferenceForOrganizations().child(organizationId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForPeople() {
        return firebaseDatabaseReference().child("objects").child("people");
    }

    public static DatabaseReference firebaseDatabaseReferenceForPerson(String personId) {
        return firebaseDatabaseReferenceForPeople().child(personId);
    }

    // person queries
    public static Query firebaseDatabaseQueryForPeopleWithOrganizationId(String organizationId) {
        // Person records are filtered by a single organizationId field, built with Person's own
        // version prefix.
        String prefix = Person.objectClassVersion() + "/_current/organizationId";
        return firebaseDatabaseReferenceForPeople().orderByChild(prefix).equalTo(organizationId);
    }

    public static Query firebaseDatabaseQueryForPeopleWithTagId(String tagId) {
        String prefix = Person.objectClassVersion() + "/_current/tagIds/";
        // Tag membership is a map under tagIds, so the tag id appears in the path and again as the
        // value compared.
        return firebaseDatabaseReferenceForPeople().orderByChild(prefix + tagId).equalTo(tagId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForPerformers() {
        return firebaseDatabaseReference().child("objects").child("performers");
    }

    public static DatabaseReference firebaseDatabaseReferenceForPerformer(String performerId) {
        return firebaseDatabaseReferenceForPerformers().child(performerId);
    }

    // performer queries
    public static Query firebaseDatabaseQueryForPerformersWithOrganizationId(String organizationId) {
        // Same single-field organization filter as for people, here on the performers collection
        // with Performer's version prefix.
        String prefix = Performer.objectClassVersion() + "/_current/organizationId";
        return firebaseDatabaseReferenceForPerformers().orderByChild(prefix).equalTo(organizationId);
    }

    public static Query firebaseDatabaseQueryForPerformersWithTagId(String tagId) {
        String prefix = Performer.objectClassVersion() + "/_current/tagIds/";
        // Same map-key tag match as the other tag queries, scoped to performers.
        return firebaseDatabaseReferenceForPerformers().orderByChild(prefix + tagId).equalTo(tagId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForPrograms() {
        return firebaseDatabaseReference().child("objects").child("programs");
    }

    public static DatabaseReference firebaseDatabaseReferenceForProgram(String programId) {
        // Program ids addressed here are the keys that the event program query looks up inside
        // each event's programIds map.
        return firebaseDatabaseReferenceForPrograms().child(programId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForResources() {
        return firebaseDatabaseReference().child("objects").child("resources");
    }

    public static DatabaseReference firebaseDatabaseReferenceForResource(String resourceId) {
        return firebaseDatabaseReferenceForResources().child(resourceId);
    }

    // resource queries
    public static Query firebaseDatabaseQueryForResourcesWithOrganizationId(String organizationId) {
        String prefix = Resource.objectClassVersion() + "/_current/organizationId";
        // Filters the resources collection by one organizationId value under Resource's version
        // prefix.
        return firebaseDatabaseReferenceForResources().orderByChild(prefix).equalTo(organizationId);
    }

    public static Query firebaseDatabaseQueryForResourcesWithTagId(String tagId) {
        String prefix = Resource.objectClassVersion() + "/_current/tagIds/";
        // Matches resources whose tagIds entry for the given key holds that same tag id.
        return firebaseDatabaseReferenceForResources().orderByChild(prefix + tagId).equalTo(tagId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForNotifications() {
        return firebaseDatabaseReference().child("objects").child("notifications");
    }

    public static DatabaseReference firebaseDatabaseReferenceForNotification(String notificationId) {
        // Notifications are reached only by id here; no query method filters them.
        return firebaseDatabaseReferenceForNotifications().child(notificationId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForSpeakers() {
        return firebaseDatabaseReference().child("objects").child("speakers");
    }

    public static DatabaseReference firebaseDatabaseReferenceForSpeaker(String speakerId) {
        return firebaseDatabaseReferenceForSpeakers().child(speakerId);
    }

    // speaker queries
    public static Query firebaseDatabaseQueryForSpeakersWithOrganizationId(String organizationId) {
        String prefix = Speaker.objectClassVersion() + "/_current/organizationId";
        // Speaker queries follow the same pattern as performer queries but use Speaker's own
        // version prefix and collection.
        return firebaseDatabaseReferenceForSpeakers().orderByChild(prefix).equalTo(organizationId);
    }

    public static Query firebaseDatabaseQueryForSpeakersWithTagId(String tagId) {
        String prefix = Speaker.objectClassVersion() + "/_current/tagIds/";
        // The tag id is repeated as path segment and equalTo value, as in every tag query here.
        return firebaseDatabaseReferenceForSpeakers().orderByChild(prefix + tagId).equalTo(tagId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForTags() {
        return firebaseDatabaseReference().child("objects").child("tags");
    }

    public static DatabaseReference firebaseDatabaseReferenceForTag(String tagId) {
        return firebaseDatabaseReferenceForTags().child(tagId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForToDos() {
        return firebaseDatabaseReference().child("objects").child("toDos");
    }

    public static DatabaseReference firebaseDatabaseReferenceForToDo(String toDoId) {
        return firebaseDatabaseReferenceForToDos().child(toDoId);
    }

    // todo queries
    public static Query firebaseDatabaseQueryForToDosWithOrganizationId(String organizationId) {
        String prefix = ToDo.objectClassVersion() + "/_current/organizationId";
        // Filters to-dos by a single organizationId field, which the per-user to-do query below
        // reaches again through the containedToDo copy.
        return firebaseDatabaseReferenceForToDos().orderByChild(prefix).equalTo(organizationId);
    }

    public static Query firebaseDatabaseQueryForToDosWithTagId(String tagId) {
        String prefix = ToDo.objectClassVersion() + "/_current/tagIds/";
        return firebaseDatabaseReferenceForToDos().orderByChild(prefix + tagId).equalTo(tagId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForUserSettingPrompts() {
        // The three user-setting collections (prompts, values, settings) are separate siblings
        // under objects; each is keyed by its own id.
        return firebaseDatabaseReference().child("objects").child("userSettingPrompts");
    }

    public static DatabaseReference firebaseDatabaseReferenceForUserSettingPrompt(String userSettingPromptId) {
        return firebaseDatabaseReferenceForUserSettingPrompts().child(userSettingPromptId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForUserSettingValues() {
        return firebaseDatabaseReference().child("objects").child("userSettingValues");
    }

    public static DatabaseReference firebaseDatabaseReferenceForUserSettingValue(String userSettingValueId) {
        return firebaseDatabaseReferenceForUserSettingValues().child(userSettingValueId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForUserSettings() {
        return firebaseDatabaseReference().child("objects").child("userSettings");
    }

    public static DatabaseReference firebaseDatabaseReferenceForUserSetting(String userSettingId) {
        return firebaseDatabaseReferenceForUserSettings().child(userSettingId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForUsers() {
        return firebaseDatabaseReference().child("objects").child("users");
    }

    public static DatabaseReference firebaseDatabaseReferenceForUser(String userId) {
        // User records sit in objects/users; the per-user index methods below take the same userId
        // as the owner key of their lists.
        return firebaseDatabaseReferenceForUsers().child(userId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForViews() {
        return firebaseDatabaseReference().child("objects").child("views");
    }

    public static DatabaseReference firebaseDatabaseReferenceForView(String viewId) {
        return firebaseDatabaseReferenceForViews().child(viewId);
    }

    // index access

    // [START] -------------------------------- Simple indexes --------------------------------------

    public static DatabaseReference firebaseDatabaseReferenceForApp_Devices(String appId) {
        // An index list lives at indexes/<index name>/_data/<owner id>/_items, so for app "a1" the
        // devices list is root/_v1_0/indexes/app_devices/_data/a1/_items, with one child per
        // deviceId.
        return firebaseDatabaseReference().child("indexes").child("app_devices").child("_data").child(appId).child("_items");
    }

    public static DatabaseReference firebaseDatabaseReferenceForApp_DeviceWithAppIdWithDeviceId(String appId, String deviceId) {
        return firebaseDatabaseReferenceForApp_Devices(appId).child(deviceId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForApp_Users(String appId) {
        // This index uses "_pure" rather than "_data" as the branch under its name; the two are
        // different nodes, so entries written under one are not visible under the other.
        return firebaseDatabaseReference().child("indexes").child("app_users").child("_pure").child(appId).child("_items");
    }

    public static DatabaseReference firebaseDatabaseReferenceForApp_User(String appId, String userId) {
        return firebaseDatabaseReferenceForApp_Users(appId).child(userId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForUser_Events(String userId) {
        // Each user's event index holds one entry per event id under that user's _items node.
        return firebaseDatabaseReference().child("indexes").child("user_events").child("_data").child(userId).child("_items");
    }

    public static DatabaseReference firebaseDatabaseReferenceForUser_EventWithUserIdWithEventId(String userId, String eventId) {
        return firebaseDatabaseReferenceForUser_Events(userId).child(eventId);
    }

    // event carried indexes
    public static Query firebaseDatabaseQueryForUser_EventsWithUserIdWithProgramId(String userId, String programId) {
        // Index entries carry a copy of the event under containedEvent, so the filter path chains
        // both version prefixes: "<User_Event version>/_current/containedEvent/<Event
        // version>/_current/programIds/p7" matched with equalTo("p7"). The query runs only over
        // this user's _items, so other users' entries are not searched.
        String prefix = User_Event.objectClassVersion() + "/_current/containedEvent/";
        String suffix = Event.objectClassVersion() + "/_current/programIds/";
        return firebaseDatabaseReferenceForUser_Events(userId).orderByChild(prefix + suffix + programId).equalTo(programId);
    }

    public static Query firebaseDatabaseQueryForUser_EventsWithUserIdWithTagId(String userId, String tagId) {
        // Same nested path as the program query, ending in the tagIds map, with the tag id
        // appended to the path and passed to equalTo.
        String prefix = User_Event.objectClassVersion() + "/_current/containedEvent/";
        String suffix = Event.objectClassVersion() + "/_current/tagIds/";
        return firebaseDatabaseReferenceForUser_Events(userId).orderByChild(prefix + suffix + tagId).equalTo(tagId);
    }

    public static Query firebaseDatabaseQueryForUser_EventsWithUserIdWithLocationId(String userId, String locationId) {
        String prefix = User_Event.objectClassVersion() + "/_current/containedEvent/";
        String suffix = Event.objectClassVersion() + "/_current/locationId";
        // locationId is single-valued, so nothing is appended to the nested path and the id goes
        // only to equalTo.
        return firebaseDatabaseReferenceForUser_Events(userId).orderByChild(prefix + suffix).equalTo(locationId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForUser_ToDos(String userId) {
        // To-do index entries for one user are stored like the user event index, under
        // _data/<userId>/_items.
        return firebaseDatabaseReference().child("indexes").child("user_toDos").child("_data").child(userId).child("_items");
    }

    public static DatabaseReference firebaseDatabaseReferenceForUser_ToDoWithUserIdWithToDoId(String userId, String toDoId) {
        return firebaseDatabaseReferenceForUser_ToDos(userId).child(toDoId);
    }

    // todo carried index queries
    public static Query firebaseDatabaseQueryForUser_ToDosWithUserIdWithOrganizationId(String userId, String organizationId) {
        String prefix = User_ToDo.objectClassVersion() + "/_current/containedToDo/";
        String suffix = ToDo.objectClassVersion() + "/_current/organizationId";
        return firebaseDatabaseReferenceForUser_ToDos(userId).orderByChild(prefix + suffix).equalTo(organizationId);
    }

    public static Query firebaseDatabaseQueryForUser_ToDosWithUserIdWithTagId(String userId, String tagId) {
        String prefix = User_ToDo.objectClassVersion() + "/_current/containedToDo/";
        String suffix = ToDo.objectClassVersion() + "/_current/tagIds/";
        // Matches this user's to-do entries whose contained to-do has the tag id as both the key
        // and the value in its tagIds map.
        return firebaseDatabaseReferenceForUser_ToDos(userId).orderByChild(prefix + suffix + tagId).equalTo(tagId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForUser_UserSettingPrompts(String userId) {
        // Per-user prompt index, keyed by userSettingPromptId below the user's _items node.
        return firebaseDatabaseReference().child("indexes").child("user_userSettingPrompts").child("_data").child(userId).child("_items");
    }

    public static DatabaseReference firebaseDatabaseReferenceForUser_UserSettingPromptWithUserIdWithUserSettingPromptId(String userId, String userSettingPromptId) {
        return firebaseDatabaseReferenceForUser_UserSettingPrompts(userId).child(userSettingPromptId);
    }

    public static DatabaseReference firebaseDatabaseReferenceForUser_UserSettings(String userId) {
        // Per-user settings index; it uses the "_data" branch like the other user indexes, not the
        // "_pure" branch of app_users.
        return firebaseDatabaseReference().child("indexes").child("user_userSettings").child("_data").child(userId).child("_items");
    }

    public static DatabaseReference firebaseDatabaseReferenceForUser_UserSettingWithUserIdWithUserSettingId(String userId, String userSettingId) {
        return firebaseDatabaseReferenceForUser_UserSettings(userId).child(userSettingId);
    }

    // [END] ---------------------------------- Simple indexes --------------------------------------
}
