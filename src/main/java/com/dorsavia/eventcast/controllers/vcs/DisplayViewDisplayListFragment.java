/*
 * Renders one configurable list screen: it reads the list's section definitions from the Realtime
 * Database, turns each section type into query trackers, and shows the fetched objects in one
 * merged ListView whose rows open detail screens. onViewCreated calls moveForwardWith, which first
 * reads the per-view lookup definitions; continueSetup then builds the trackers and starts a
 * RelevantFirebaseObjectsHelper whose callbacks feed reloadCollectionView. Sections driven by a
 * lookup table or by the user's schedule go through a second helper and reloadCollectionView2,
 * which appends a synthetic "events_with_ids" section held in lookUpTableSection. Every rendering
 * ends in performUpdates, which rebuilds the adapters and keeps the scroll position, and then in
 * scrollToCurrentIfApplicable. Database listeners are kept in maps so the next setup, or
 * destruction of the view, can remove them.
 */
package com.dorsavia.eventcast.controllers.vcs;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.commonsware.cwac.merge.MergeAdapter;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorsavia.eventcast.FirebaseHelper;
import com.dorsavia.eventcast.PromptManager;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.controllers.adapters.EventAdapter;
import com.dorsavia.eventcast.controllers.adapters.GameAdapter;
import com.dorsavia.eventcast.controllers.adapters.HeaderSectionAdapter;
import com.dorsavia.eventcast.controllers.adapters.LinkAdapter;
import com.dorsavia.eventcast.controllers.adapters.NotificationAdapter;
import com.dorsavia.eventcast.controllers.adapters.PerformerAdapter;
import com.dorsavia.eventcast.controllers.adapters.PersonAdapter;
import com.dorsavia.eventcast.controllers.adapters.ResourceAdapter;
import com.dorsavia.eventcast.controllers.adapters.SpeakerAdapter;
import com.dorsavia.eventcast.controllers.adapters.ToDoAdapter;
import com.dorsavia.eventcast.controllers.adapters.UserSettingAdapter;
import com.dorsavia.eventcast.controllers.vcs.details.EventDetailActivity;
import com.dorsavia.eventcast.controllers.vcs.details.LocationDetailActivity;
import com.dorsavia.eventcast.controllers.vcs.details.NotificationDetailActivity;
import com.dorsavia.eventcast.controllers.vcs.details.PersonDetailActivity;
import com.dorsavia.eventcast.controllers.vcs.details.ResourceDetailActivity;
import com.dorsavia.eventcast.controllers.vcs.details.ToDoDetailActivity;
import com.dorsavia.eventcast.controllers.vcs.details.UserSettingDetailActivity;
import com.dorsavia.eventcast.helpers.AppHelper;
import com.dorsavia.eventcast.helpers.TimeHelper;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.FirebaseObjectsHolder;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.FirebaseQueryTracker;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.RelevantFirebaseObjectsHelper;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_Event;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_ToDo;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Event;
import com.dorsavia.eventcast.model.firebase_objects.objects.Game;
import com.dorsavia.eventcast.model.firebase_objects.objects.Notification;
import com.dorsavia.eventcast.model.firebase_objects.objects.Organization;
import com.dorsavia.eventcast.model.firebase_objects.objects.Performer;
import com.dorsavia.eventcast.model.firebase_objects.objects.Person;
import com.dorsavia.eventcast.model.firebase_objects.objects.Program;
import com.dorsavia.eventcast.model.firebase_objects.objects.Resource;
import com.dorsavia.eventcast.model.firebase_objects.objects.Speaker;
import com.dorsavia.eventcast.model.firebase_objects.objects.Tag;
import com.dorsavia.eventcast.model.firebase_objects.objects.ToDo;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSettingPrompt;
import com.dorsavia.eventcast.model.other_objects.CollectionViewSection;
import com.dorsavia.eventcast.view_model.basic.HeaderTitleVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.EventVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.GameVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.LinkVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.LocationVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.NotificationVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.PerformerVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.PersonVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.ResourceVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.SpeakerVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.ToDoVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.UserSettingPromptVM;
import com.dorsavia.eventcast.view_model.firebase_objects.objects.UserSettingVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * State lives in fields and outlives onDestroyView, so a fragment whose view is recreated repaints
 * from collectionViewSections at once and then runs setup again.
 */
public class DisplayViewDisplayListFragment extends Fragment {

    /**
     * Must be assigned before onViewCreated runs: its list supplies both the first set of sections
     * and the refExtension path that is watched for later changes.
     */
    public App.Display.View appDisplayView;

    /**
     * Holders filled by the primary helper. Each one gets
     * firebaseObjectsHolderCompletedActivityListener, so later adds, removals and updates rebuild
     * the list.
     */
    public ArrayList<FirebaseObjectsHolder> currentFirebaseObjectsHolders = new ArrayList<FirebaseObjectsHolder>();
    /**
     * Last built sections. They are kept across view recreation so onViewCreated can repaint
     * before new data arrives, and each reload replaces them with the list from the completion
     * handler.
     */
    ArrayList<CollectionViewSection> collectionViewSections = new ArrayList<CollectionViewSection>();
    /**
     * Replaced by a new instance on every continueSetup that produces at least one tracker; the
     * field keeps the latest one referenced.
     */
    public RelevantFirebaseObjectsHelper relevantFirebaseObjectsHelper;
    /**
     * Sections currently shown. It starts as appDisplayView.list and is replaced whenever the
     * watched list reference changes; every reload path reads its sections.
     */
    public App.Display.View.List currentAppDisplayViewList;

    public ListView listView;
    public ProgressBar progressBar3;

    /**
     * Three-state switch read by reloadCollectionView: null builds sections straight from the
     * primary holders, true runs the lookup-table path, and false rebuilds nothing.
     * moveForwardWith resets it to null, and continueSetup and the schedule listener set it to
     * true.
     */
    private Boolean lookUpTableView = false;

    /**
     * Second helper, created again for each batch of lookup-table or schedule event ids. Its
     * listener fills currentFirebaseObjectsHolders2 and calls reloadCollectionView2.
     */
    private RelevantFirebaseObjectsHelper relevantFirebaseObjectsHelper2;

    /**
     * Holders from the second helper. They are cleared whenever a new lookup or schedule query
     * starts, so events from an earlier query are not merged in.
     */
    private ArrayList<FirebaseObjectsHolder> currentFirebaseObjectsHolders2 = new ArrayList<FirebaseObjectsHolder>();
    /**
     * Synthetic events_with_ids section built from lookup-table or schedule ids.
     * reloadCollectionView2 does nothing while it is null.
     */
    private App.Display.View.List.Section lookUpTableSection;

    // the database listeners added for the lookup table (at each reload) and for the user's schedule (at each setup), with their references
    private HashMap<Object, DatabaseReference> lookUpTableListeners = new HashMap<>();
    /**
     * Keys are the listener objects returned by the add calls and values are the references they
     * were added to, which removeListeners needs in order to detach them.
     */
    private HashMap<Object, DatabaseReference> scheduleListeners = new HashMap<>();
    /**
     * Reference and listener for the list definition itself, removed in onDestroyView.
     */
    private DatabaseReference listReference;
    private ValueEventListener listListener;

    /**
     * Any single add, remove or update in a primary holder triggers a full reloadCollectionView,
     * so a burst of changes causes one rebuild per change.
     */
    FirebaseObjectsHolder.FirebaseObjectsHolderCompletedActivityListener firebaseObjectsHolderCompletedActivityListener = new FirebaseObjectsHolder.FirebaseObjectsHolderCompletedActivityListener() {
        @Override
        public void firebaseObjectsHolderDidAddObject(FirebaseObject firebaseObject, FirebaseObjectsHolder firebaseObjectsHolder) {
            reloadCollectionView();
        }

        @Override
        public void firebaseObjectsHolderDidRemoveObject(FirebaseObject firebaseObject, FirebaseObjectsHolder firebaseObjectsHolder) {
            reloadCollectionView();
        }

        @Override
        public void firebaseObjectsHolderDidUpdateObject(FirebaseObject oldFirebaseObject, FirebaseObject firebaseObject, FirebaseObjectsHolder firebaseObjectsHolder) {
            reloadCollectionView();
        }

    };
    /**
     * Receives holders from the primary helper. After the initial load the holder list is replaced
     * wholesale, while holders that appear later are appended; either way each holder is wired to
     * the change listener before the rebuild.
     */
    RelevantFirebaseObjectsHelper.RelevantFirebaseObjectsHelperListener relevantFirebaseObjectsHelperListener = new RelevantFirebaseObjectsHelper.RelevantFirebaseObjectsHelperListener() {
        @Override
        public void relevantFirebaseObjectsHelperDidFinishInitialLoad(ArrayList<FirebaseObjectsHolder> finishedFirebaseObjectsHolders, RelevantFirebaseObjectsHelper relevantFirebaseObjectsHelper) {
            // Cleared first so holders from an earlier helper do not linger next to the new ones.
            currentFirebaseObjectsHolders.clear();

            for (FirebaseObjectsHolder firebaseObjectsHolder : finishedFirebaseObjectsHolders) {
                currentFirebaseObjectsHolders.add(firebaseObjectsHolder);
                // Overwrites any completedActivityListener the holder already had.
                firebaseObjectsHolder.completedActivityListener = firebaseObjectsHolderCompletedActivityListener;
            }

            reloadCollectionView();
        }

        @Override
        public void relevantFirebaseObjectsHelperDidAddFirebaseObjectsHolderAfterInitialLoad(FirebaseObjectsHolder addedFirebaseObjectsHolder, RelevantFirebaseObjectsHelper relevantFirebaseObjectsHelper) {
            // Late holders are appended without clearing, and each one triggers its own rebuild.
            currentFirebaseObjectsHolders.add(addedFirebaseObjectsHolder);
            addedFirebaseObjectsHolder.completedActivityListener = firebaseObjectsHolderCompletedActivityListener;

            reloadCollectionView();
        }
    };

    /**
     * Same as the primary change listener, but for second-helper holders, so their changes redraw
     * through reloadCollectionView2 with the lookup section appended.
     */
    FirebaseObjectsHolder.FirebaseObjectsHolderCompletedActivityListener firebaseObjectsHolderCompletedActivityListener2 = new FirebaseObjectsHolder.FirebaseObjectsHolderCompletedActivityListener() {
        @Override
        public void firebaseObjectsHolderDidAddObject(FirebaseObject firebaseObject, FirebaseObjectsHolder firebaseObjectsHolder) {
            Log.d("PRESERVE TAYLOR", "2");
            reloadCollectionView2();
        }

        @Override
        public void firebaseObjectsHolderDidRemoveObject(FirebaseObject firebaseObject, FirebaseObjectsHolder firebaseObjectsHolder) {
            Log.d("PRESERVE TAYLOR", "3");
            reloadCollectionView2();
        }

        @Override
        public void firebaseObjectsHolderDidUpdateObject(FirebaseObject oldFirebaseObject, FirebaseObject firebaseObject, FirebaseObjectsHolder firebaseObjectsHolder) {
            Log.d("PRESERVE TAYLOR", "4");
            reloadCollectionView2();
        }

    };
    /**
     * Mirror of the primary helper listener, filling currentFirebaseObjectsHolders2 instead of the
     * primary list.
     */
    RelevantFirebaseObjectsHelper.RelevantFirebaseObjectsHelperListener relevantFirebaseObjectsHelperListener2 = new RelevantFirebaseObjectsHelper.RelevantFirebaseObjectsHelperListener() {
        @Override
        public void relevantFirebaseObjectsHelperDidFinishInitialLoad(ArrayList<FirebaseObjectsHolder> finishedFirebaseObjectsHolders, RelevantFirebaseObjectsHelper relevantFirebaseObjectsHelper) {
            currentFirebaseObjectsHolders2.clear();

            for (FirebaseObjectsHolder firebaseObjectsHolder : finishedFirebaseObjectsHolders) {
                currentFirebaseObjectsHolders2.add(firebaseObjectsHolder);
                firebaseObjectsHolder.completedActivityListener = firebaseObjectsHolderCompletedActivityListener2;
            }

            Log.d("PRESERVE TAYLOR", "5");
            reloadCollectionView2();
        }

        @Override
        public void relevantFirebaseObjectsHelperDidAddFirebaseObjectsHolderAfterInitialLoad(FirebaseObjectsHolder addedFirebaseObjectsHolder, RelevantFirebaseObjectsHelper relevantFirebaseObjectsHelper) {
            currentFirebaseObjectsHolders2.add(addedFirebaseObjectsHolder);
            addedFirebaseObjectsHolder.completedActivityListener = firebaseObjectsHolderCompletedActivityListener2;

            Log.d("PRESERVE TAYLOR", "1");
            reloadCollectionView2();
        }
    };

    /**
     * Builds the display from the configured sections plus lookUpTableSection. Second-helper
     * holders are used first, and primary holders fill in only the object types the second helper
     * lacks. Example: second holders for Event and User_Event plus primary holders for
     * User_UserSetting and Event give Event and User_Event from the second helper and
     * User_UserSetting from the primary one.
     */
    void reloadCollectionView2() {
        Log.d("BRUCE", "reloadCollectionView2()");

        if (lookUpTableSection != null) {
            Log.d("WHATDOYOUKNOW", "EVEN HERE");

            Log.d("WHATDOYOUKNOW", "EVENZ1 " + currentAppDisplayViewList.sections.size());
            // A copy, so appending the synthetic section leaves currentAppDisplayViewList.sections
            // unchanged; the two size logs around it show that.
            ArrayList<App.Display.View.List.Section> sections = new ArrayList<>();
            sections.addAll(currentAppDisplayViewList.sections);
            sections.add(lookUpTableSection);
            Log.d("WHATDOYOUKNOW", "EVENZ2 " + currentAppDisplayViewList.sections.size());

            Log.d("WHATDOYOUKNOW", "EVEN " + sections.size());

            ArrayList<FirebaseObjectsHolder> firebaseObjectsHolders = new ArrayList<>();

            // Second-helper holders go in first so that their types win the check below.
            for (FirebaseObjectsHolder realFirebaseObjectsHolder : this.currentFirebaseObjectsHolders2) {
                firebaseObjectsHolders.add(realFirebaseObjectsHolder);
            }

            // Types are compared with reference equality on objectType. A primary holder is added
            // only when no holder of the same type is already in the list.
            for (FirebaseObjectsHolder firebaseObjectsHolder : currentFirebaseObjectsHolders) {
                Boolean contains = false;
                for (FirebaseObjectsHolder realFirebaseObjectsHolder : firebaseObjectsHolders) {
                    if (firebaseObjectsHolder.objectType == realFirebaseObjectsHolder.objectType) {
                        contains = true;
                    }
                }

                if (!contains) {
                    firebaseObjectsHolders.add(firebaseObjectsHolder);
                }
            }

            // The handler replaces the shown sections and repaints. The scroll step runs after the
            // adapter is set because it reads the new adapter's items.
            CollectionViewSection.collectionViewSectionsFromAppDisplayViewListSections(sections, firebaseObjectsHolders, new CollectionViewSection.CompletionHandler() {
                @Override
                public void onResponse(Boolean success, ArrayList<CollectionViewSection> collectionViewSections) {
                    // Assigned through the outer instance because the parameter shadows the field.
                    DisplayViewDisplayListFragment.this.collectionViewSections = collectionViewSections;
                    Log.d("PRESERVE", "3-" + collectionViewSections.size());
                    performUpdates();
                    scrollToCurrentIfApplicable(false);
                }
            });
        }
    }

    /**
     * Entry point for rebuilding after primary data changes. In the lookup path it does not draw
     * the primary data itself: it reads the user's chosen setting values, attaches fresh listeners
     * to the matching lookup-table event id lists, and leaves drawing to the second helper.
     * Otherwise it maps currentAppDisplayViewList.sections onto the primary holders.
     */
    void reloadCollectionView() {
        Log.d("BRUCE", "reloadCollectionView()");
        if (lookUpTableView != null ) {
            if (lookUpTableView) {
                // Maps each user setting id to the first of its chosen value ids. Settings with no
                // chosen value are left out, and later they add nothing when lookup paths are
                // built.
                HashMap<String, String> userSettingValueUserSettingValueIds = new HashMap<>();
                // Looked up among the primary holders. Without one, no setting values are known
                // and every group path collapses to the root eventIds list.
                FirebaseObjectsHolder firebaseObjectsHolderUsers = FirebaseObjectsHolder.firebaseObjectsHolderFor(User_UserSetting.class, this.currentFirebaseObjectsHolders);
                if (firebaseObjectsHolderUsers != null) {
                    for (Object user_UserSettingSnap : firebaseObjectsHolderUsers.allObjects()) {
                        if (user_UserSettingSnap instanceof User_UserSetting) {
                            User_UserSetting user_UserSetting = (User_UserSetting) user_UserSettingSnap;
                            // Only the first value id is used, so a setting with several chosen
                            // values selects a single lookup branch.
                            if (user_UserSetting.userSettingValueIds().size() > 0) {
                                String userSettingValueId = user_UserSetting.userSettingValueIds().get(0);
                                userSettingValueUserSettingValueIds.put(user_UserSetting.userSettingId, userSettingValueId);
                            }
                        }
                    }
                }

                // Only the first section of the lookup type is used. If the list has none, as when
                // only the schedule listener set the flag, the method returns without rebuilding
                // anything.
                App.Display.View.List.Section relevantSection = null;
                for (App.Display.View.List.Section section : currentAppDisplayViewList.sections) {
                    if (section.type.equals("events_for_view_with_user_setting_value_ids")) {
                        relevantSection = section;
                        break;
                    }
                }
                if (relevantSection != null) {
                    final App.Display.View.List.Section relevantSectionF = relevantSection;

                    // Old second-helper holders and lookup listeners are dropped before new
                    // listeners are added, so the previous round's listeners stop feeding the
                    // counters that are reset below.
                    currentFirebaseObjectsHolders2.clear();
                    removeListeners(lookUpTableListeners);

                    Log.d("PRESERVE TAYLOR", "6");
                    // With holders2 empty, this repaints from the previous lookUpTableSection and
                    // the primary holders only, and only if a lookup section already exists.
                    reloadCollectionView2();

                    // Shared state for this round of listeners: the trackers and event ids
                    // collected from every reference, the dictionary list built from them, and a
                    // count of value callbacks received.
                    firebaseQueryTrackersF = new ArrayList<>();
                    eventsDictArrayF = new ArrayList<>();
                    firstSetF = new HashSet<>();
                    amountDoneF = 0;

                    DatabaseReference refRoot = FirebaseHelper.firebaseDatabaseReference().child("objects").child("views");
                    // The root eventIds list, with no setting values in its path, is always
                    // watched and counts as one of the callbacks awaited below.
                    refRoot = refRoot.child(relevantSection.viewId()).child("_v1_0").child("_current").child("lookupTable").child("eventIds");

                    Log.d("WHATDOYOUKNOW", "ref " + refRoot.toString());

                    // The child listener reacts only to removals. Additions and changes reach the
                    // shared lists through the value listener on the same reference.
                    lookUpTableListeners.put(refRoot.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                        }

                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                        }

                        // Removes the id from the collected set, then finds the last tracker whose
                        // returnedObjectType is Event and whose idToQueryBy matches, removes that
                        // one tracker, and removes every dictionary keyed by the id. The section
                        // is rebuilt only by the value callbacks.
                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                            firstSetF.remove(dataSnapshot.getValue().toString());
                            Number foundIndex = null;
                            int k = 0;
                            for (FirebaseQueryTracker firebaseQueryTracker : firebaseQueryTrackersF) {
                                if (firebaseQueryTracker.returnedObjectType == Event.class) {
                                    if (firebaseQueryTracker.idToQueryBy.equals(dataSnapshot.getValue().toString())) {
                                        foundIndex = k;
                                    }
                                }
                                k++;
                            }
                            // If no tracker matches, the id still leaves the set, but the
                            // dictionaries are left as they are.
                            if (foundIndex != null) {
                                Log.d("SLEEEEP", "1");
                                // intValue() selects the index-based remove rather than
                                // remove(Object). The index is still valid because nothing changed
                                // the list since the scan.
                                firebaseQueryTrackersF.remove(foundIndex.intValue());
                                // Iterating over a copy allows removal from eventsDictArrayF
                                // inside the loop without a ConcurrentModificationException.
                                for (HashMap<String, Object> dict : new ArrayList<>(eventsDictArrayF)) {
                                    if (dict.containsKey(dataSnapshot.getValue().toString())) {
                                        eventsDictArrayF.remove(dict);
                                    }
                                }
                            }
                        }

                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                        }

                        public void onCancelled(DatabaseError databaseError) {

                        }
                    }), refRoot);

                    // Every value callback, the first or a later one, adds its event ids to the
                    // shared trackers and set. The section and helper are built only once the
                    // callback count reaches the number of group references plus the root.
                    lookUpTableListeners.put(refRoot.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot eventIdsSnapshot) {
                            Log.d("WHATDOYOUKNOW", "ref done");
                            // Counts callbacks, not distinct references, so a reference that fires
                            // twice counts twice.
                            amountDoneF++;

                            ArrayList<String> eventIds = new ArrayList<>();
                            for (DataSnapshot eventIdSnapshot : eventIdsSnapshot.getChildren()) {
                                // Children whose value is not a String are skipped.
                                if (eventIdSnapshot.getValue() instanceof String) {
                                    String eventId = (String) eventIdSnapshot.getValue();
                                    eventIds.add(eventId);
                                }
                            }

                            for (String eventId : eventIds) {
                                // Each id gets an Event tracker and a User_Event tracker, both
                                // keyed by Event id, so the event and the user's entry for it are
                                // fetched together.
                                firebaseQueryTrackersF.add(new FirebaseQueryTracker(Event.class, Event.class, eventId));
                                firebaseQueryTrackersF.add(new FirebaseQueryTracker(User_Event.class, Event.class, eventId));
                                firstSetF.add(eventId);
                                Log.d("WHATDOYOUKNOW", "EventId " + eventId);
                            }

                            // Example: with two user setting id groups there are three watched
                            // references, so the build waits until amountDoneF reaches 3.
                            if (amountDoneF >= relevantSectionF.userSettingIdsGroups.size() + 1) {
                                //first time has waited for all others to be done
                                for (Object eventId : firstSetF.toArray()) {
                                    Log.d("SLEEEEEEEEEEP", "EventId " + eventId);

                                    // Each id becomes a one-key map with a null value. It is added
                                    // only if no existing map has that key, so ids kept from
                                    // earlier callbacks are not duplicated.
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put((String) eventId, null);

                                    Boolean found = false;
                                    for (HashMap<String, Object> dict : eventsDictArrayF) {
                                        if (dict.keySet().contains(eventId)) {
                                            found = true;
                                        }
                                    }

                                    if (!found) {
                                        eventsDictArrayF.add(map);
                                    }
                                }


                                // The synthetic section has an empty key and the events_with_ids
                                // type, so the shared section builder handles it like an explicit
                                // id list.
                                App.Display.View.List.Section section = new App.Display.View.List.Section();
                                section.key = "";
                                section.type = "events_with_ids";
                                section.eventsDictArray = eventsDictArrayF;
                                lookUpTableSection = section;
                                // Holders from the previous second helper are dropped before the
                                // new helper starts, and the new helper receives the whole
                                // accumulated tracker list.
                                currentFirebaseObjectsHolders2.clear();
                                relevantFirebaseObjectsHelper2 = new RelevantFirebaseObjectsHelper(firebaseQueryTrackersF, relevantFirebaseObjectsHelperListener2, true);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.d("WHATDOYOUKNOW", "ref cancelled");
                        }
                    }), refRoot);

                    // One more watched reference per group: the path under lookupTable is the
                    // chosen value id of each setting in the group, in group order. Example: group
                    // [a, b] with a chosen as x and b unset gives lookupTable/x/eventIds, and with
                    // neither set it collapses to the root eventIds path.
                    for (ArrayList<String> userSettingIdsGroup : relevantSection.userSettingIdsGroups) {
                        DatabaseReference ref = FirebaseHelper.firebaseDatabaseReference().child("objects").child("views");
                        ref = ref.child(relevantSection.viewId()).child("_v1_0").child("_current");
                        ref = ref.child("lookupTable");
                        for (String userSettingId : userSettingIdsGroup) {
                            String userSettingValueId = userSettingValueUserSettingValueIds.get(userSettingId);
                            if (userSettingValueId != null) {
                                ref = ref.child(userSettingValueId);
                            }
                        }
                        ref = ref.child("eventIds");

                        Log.d("WHATDOYOUKNOW", "ref " + ref.toString());

                        // Handles removals the same way as the root reference's child listener,
                        // for this group's reference.
                        lookUpTableListeners.put(ref.addChildEventListener(new ChildEventListener() {
                            @Override
                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                            }

                            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                            }

                            public void onChildRemoved(DataSnapshot dataSnapshot) {
                                firstSetF.remove(dataSnapshot.getValue().toString());
                                Number foundIndex = null;
                                int k = 0;
                                for (FirebaseQueryTracker firebaseQueryTracker : firebaseQueryTrackersF) {
                                    if (firebaseQueryTracker.returnedObjectType == Event.class) {
                                        if (firebaseQueryTracker.idToQueryBy.equals(dataSnapshot.getValue().toString())) {
                                            foundIndex = k;
                                        }
                                    }
                                    k++;
                                }
                                if (foundIndex != null) {
                                    Log.d("SLEEEEP", "2");
                                    firebaseQueryTrackersF.remove(foundIndex.intValue());
                                    for (HashMap<String, Object> dict : new ArrayList<>(eventsDictArrayF)) {
                                        if (dict.containsKey(dataSnapshot.getValue().toString())) {
                                            eventsDictArrayF.remove(dict);
                                        }
                                    }
                                }
                            }

                            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                            }

                            public void onCancelled(DatabaseError databaseError) {

                            }
                        }), ref);

                        // Same accumulation and build as the root value listener. Whichever
                        // callback brings the count to the target does the build.
                        lookUpTableListeners.put(ref.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot eventIdsSnapshot) {
                                amountDoneF++;

                                ArrayList<String> eventIds = new ArrayList<>();
                                for (DataSnapshot eventIdSnapshot : eventIdsSnapshot.getChildren()) {
                                    if (eventIdSnapshot.getValue() instanceof String) {
                                        String eventId = (String) eventIdSnapshot.getValue();
                                        eventIds.add(eventId);
                                    }
                                }

                                for (String eventId : eventIds) {
                                    firebaseQueryTrackersF.add(new FirebaseQueryTracker(Event.class, Event.class, eventId));
                                    firebaseQueryTrackersF.add(new FirebaseQueryTracker(User_Event.class, Event.class, eventId));
                                    firstSetF.add(eventId);
                                    Log.d("WHATDOYOUKNOW", "EventId " + eventId);
                                }

                                // Because the check is >=, every callback after the target is
                                // reached also rebuilds the section and restarts the second
                                // helper.
                                if (amountDoneF >= relevantSectionF.userSettingIdsGroups.size() + 1) {
                                    //first time has waited for all others to be done
                                    for (Object eventId : firstSetF.toArray()) {
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put((String) eventId, null);

                                        Boolean found = false;
                                        for (HashMap<String, Object> dict : eventsDictArrayF) {
                                            if (dict.keySet().contains(eventId)) {
                                                found = true;
                                            }
                                        }

                                        if (!found) {
                                            eventsDictArrayF.add(map);
                                        }
                                    }


                                    App.Display.View.List.Section section = new App.Display.View.List.Section();
                                    section.key = "";
                                    section.type = "events_with_ids";
                                    section.eventsDictArray = eventsDictArrayF;
                                    lookUpTableSection = section;
                                    currentFirebaseObjectsHolders2.clear();
                                    relevantFirebaseObjectsHelper2 = new RelevantFirebaseObjectsHelper(firebaseQueryTrackersF, relevantFirebaseObjectsHelperListener2, true);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        }), ref);
                    }
                }

                // In lookup mode the direct section build below is skipped, and the display comes
                // from reloadCollectionView2.
                return;
            }
        } else {
            // Clears the current list in place before the asynchronous build, and the handler then
            // assigns the new list.
            collectionViewSections.removeAll(collectionViewSections);

            // Nothing is built or drawn while there is no list definition.
            if (currentAppDisplayViewList != null) {
                CollectionViewSection.collectionViewSectionsFromAppDisplayViewListSections(currentAppDisplayViewList.sections, currentFirebaseObjectsHolders, new CollectionViewSection.CompletionHandler() {
                    @Override
                    public void onResponse(Boolean success, ArrayList<CollectionViewSection> collectionViewSections) {
                        DisplayViewDisplayListFragment.this.collectionViewSections = collectionViewSections;
                        Log.d("PRESERVE", "1");
                        performUpdates();
                        scrollToCurrentIfApplicable(false);
                    }
                });
            }
        }
    }

    /**
     * Flattens all sections into rows, an optional header per section followed by its objects, and
     * wraps each row in an adapter built around that one view model before joining them in a
     * MergeAdapter. The scroll position is read before the adapter swap and restored afterwards,
     * so live updates do not make the list jump.
     */
    void performUpdates() {
        Log.d("BRUCE", "performUpdates()");

        // Hidden on the first result and never shown again here.
        progressBar3.setVisibility(View.INVISIBLE);

        ArrayList<Object> objects = new ArrayList<>();

        for (CollectionViewSection collectionViewSection : collectionViewSections) {
            // Sections without a header title get no header row.
            if (collectionViewSection.headerTitle != null) {
                objects.add((new HeaderTitleVM(collectionViewSection.headerTitle, collectionViewSection.appDisplayViewListSection)));
            }
            objects.addAll(collectionViewSection.objects);
        }

        ArrayList<BaseAdapter> adapters = new ArrayList<>();

        for (Object object : objects) {
            // Rows whose type matches no branch, such as UserSettingPromptVM, get no adapter and
            // therefore no visible row.
            if (object instanceof EventVM) {
                final EventAdapter eventAdapter = new EventAdapter((EventVM) object, getActivity());
                adapters.add(eventAdapter);
            } else if (object instanceof PerformerVM) {
                final PerformerAdapter performerAdapter = new PerformerAdapter((PerformerVM) object);
                adapters.add(performerAdapter);
            } else if (object instanceof PersonVM) {
                final PersonAdapter personAdapter = new PersonAdapter((PersonVM) object);
                adapters.add(personAdapter);
            } else if (object instanceof GameVM) {
                final GameAdapter gameAdapter = new GameAdapter((GameVM) object);
                adapters.add(gameAdapter);
            } else if (object instanceof SpeakerVM) {
                final SpeakerAdapter speakerAdapter = new SpeakerAdapter((SpeakerVM) object);
                adapters.add(speakerAdapter);
            } else if (object instanceof ResourceVM) {
                final ResourceAdapter resourceAdapter = new ResourceAdapter((ResourceVM) object);
                adapters.add(resourceAdapter);
            } else if (object instanceof NotificationVM) {
                NotificationAdapter notificationAdapter = new NotificationAdapter((NotificationVM) object);
                adapters.add(notificationAdapter);
                Log.d("USHER", "1");
            } else if (object instanceof ToDoVM) {
                final ToDoAdapter toDoAdapter = new ToDoAdapter((ToDoVM) object);
                adapters.add(toDoAdapter);
            } else if (object instanceof UserSettingPromptVM) {
                // prompts get no row in the list
            } else if (object instanceof UserSettingVM) {
                final UserSettingAdapter userSettingAdapter = new UserSettingAdapter((UserSettingVM) object);
                adapters.add(userSettingAdapter);
            } else if (object instanceof LinkVM) {
                final LinkAdapter linkAdapter = new LinkAdapter((LinkVM) object);
                adapters.add(linkAdapter);
            } else if (object instanceof HeaderTitleVM) {
                final HeaderSectionAdapter headerSectionAdapter = new HeaderSectionAdapter((HeaderTitleVM) object);
                adapters.add(headerSectionAdapter);
            }
        }

        final MergeAdapter mergeAdapter = new MergeAdapter();

        for (BaseAdapter adapter : adapters) {
            mergeAdapter.addAdapter(adapter);
        }

        // Position and pixel offset of the first visible row, measured from the list's top
        // padding. With no rows the offset is 0.
        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());

        // Badge updates on the outgoing adapter are stopped before that adapter is replaced.
        EventVM.stopBadgeUpdates(listView.getAdapter());
        listView.setAdapter(mergeAdapter);

        Log.d("PRESERVE", "EventId " + index + "-" + top);

        listView.setSelectionFromTop(index, top);

        // Set again with each new adapter because it captures this mergeAdapter. A tap is
        // dispatched by the type of the item at that position, and header rows and unmatched types
        // do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // getItem on the MergeAdapter returns the item of whichever child adapter holds
                // that position.
                if (mergeAdapter.getItem(position) instanceof PersonVM) {
                    PersonVM personVM = (PersonVM) mergeAdapter.getItem(position);
                    Intent myIntent = new Intent(getActivity(), PersonDetailActivity.class);
                    myIntent.putExtra("person", personVM.person);
                    getActivity().startActivity(myIntent);
                } else if (mergeAdapter.getItem(position) instanceof ResourceVM) {
                    ResourceVM resourceVM = (ResourceVM) mergeAdapter.getItem(position);

                    // A resource with an external URL opens in whatever app handles it. Otherwise
                    // the resource's own detail screen is shown.
                    if (resourceVM.resource.externalOverrideUrl != null) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(resourceVM.resource.externalOverrideUrl));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            // no installed app opens this address: the screen stays
                        }
                    } else {
                        Intent myIntent = new Intent(getActivity(), ResourceDetailActivity.class);
                        myIntent.putExtra("resource", resourceVM.resource);
                        getActivity().startActivity(myIntent);
                    }
                } else if (mergeAdapter.getItem(position) instanceof ToDoVM) {
                    ToDoVM toDoVM = (ToDoVM) mergeAdapter.getItem(position);
                    Intent myIntent = new Intent(getActivity(), ToDoDetailActivity.class);
                    myIntent.putExtra("toDo", toDoVM.toDo);
                    getActivity().startActivity(myIntent);
                } else if (mergeAdapter.getItem(position) instanceof EventVM) {
                    EventVM eventVM = (EventVM) mergeAdapter.getItem(position);
                    Intent myIntent = new Intent(getActivity(), EventDetailActivity.class);
                    myIntent.putExtra("event", eventVM.event);
                    myIntent.putExtra("user_event", eventVM.user_Event);
                    getActivity().startActivity(myIntent);
                } else if (mergeAdapter.getItem(position) instanceof LocationVM) {
                    LocationVM locationVM = (LocationVM) mergeAdapter.getItem(position);
                    Intent myIntent = new Intent(getActivity(), LocationDetailActivity.class);
                    myIntent.putExtra("location", locationVM.location);
                    getActivity().startActivity(myIntent);
                } else if (mergeAdapter.getItem(position) instanceof NotificationVM) {
                    NotificationVM notificationVM = (NotificationVM) mergeAdapter.getItem(position);
                    Intent myIntent = new Intent(getActivity(), NotificationDetailActivity.class);
                    myIntent.putExtra("notification", notificationVM.notification);
                    getActivity().startActivity(myIntent);
                } else if (mergeAdapter.getItem(position) instanceof LinkVM) {
                    LinkVM linkVM = (LinkVM) mergeAdapter.getItem(position);
                    Log.d("LOG", "LOG" + linkVM.link.title);
                    Log.d("LOG", "LOG" + linkVM.link.userSettingPromptId);

                    // A link tied to a user setting prompt queues that prompt instead of opening a
                    // URL.
                    if (linkVM.link.userSettingPromptId != null) {
                        DatabaseReference ref = FirebaseHelper.firebaseDatabaseReferenceForUserSettingPrompt(linkVM.link.userSettingPromptId);
                        // Reads the prompt once. If it fails to parse, the exception is swallowed
                        // and nothing is queued.
                        ref.addListenerForSingleValueEvent(new ValueEventListener() {
                            public void onDataChange(DataSnapshot snapshot) {
                                UserSettingPrompt userSettingPrompt = null;
                                try {
                                    userSettingPrompt = new UserSettingPrompt(snapshot);
                                } catch (Exception e) {

                                }
                                if (userSettingPrompt != null) {
                                    // The display condition is cleared, so the queued prompt
                                    // carries none.
                                    userSettingPrompt.displayCondition = null;
                                    final UserSettingPrompt userSettingPromptF = userSettingPrompt;
                                    final Context context = getActivity();
                                    // Binds to PromptManager just long enough to queue the prompt,
                                    // then unbinds from inside the connection callback.
                                    // BIND_AUTO_CREATE creates the service if it is not running.
                                    getActivity().bindService(new Intent(getActivity(), PromptManager.class), new ServiceConnection() {
                                        @Override
                                        public void onServiceConnected(ComponentName className, IBinder service) {
                                            ((PromptManager.PromptManagerBinder) service).getService().addUserSettingPromptToQueue(userSettingPromptF, true);
                                            context.unbindService(this);
                                        }

                                        @Override
                                        public void onServiceDisconnected(ComponentName className) {
                                        }
                                    }, Context.BIND_AUTO_CREATE);
                                }
                            }

                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(linkVM.linkUrl()));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            // no installed app opens this address: the screen stays
                        }
                    }
                } else if (mergeAdapter.getItem(position) instanceof UserSettingVM) {
                    UserSettingVM userSettingVM = (UserSettingVM) mergeAdapter.getItem(position);
                    // Display-only settings are listed but a tap opens no detail screen.
                    if (!userSettingVM.displayOnly) {
                        Intent myIntent = new Intent(getActivity(), UserSettingDetailActivity.class);
                        myIntent.putExtra("userSetting", userSettingVM.userSetting);
                        getActivity().startActivity(myIntent);
                    }
                }
            }
        });
    }

    /**
     * Set after the first value callback from listReference, which is skipped because setup has
     * already run with appDisplayView.list. The flag stays true when the view is recreated, so a
     * recreated view applies its first callback if the snapshot exists.
     */
    Boolean loadedOnce = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_display_view_display_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both views are needed before anything below runs, because performUpdates and scrolling
        // use them without null checks.
        listView = (ListView) getView().findViewById(R.id.listview);
        progressBar3 = (ProgressBar) getView().findViewById(R.id.progressBar3);

        // Repaints sections kept from a previous view at once, before setup fetches fresh data.
        if (collectionViewSections.size() > 0) {
            Log.d("PRESERVE", "2");
            performUpdates();
        }

        Log.d("BRUCE", "onViewCreated()");
        // refExtension is a path from the database root. The same appDisplayView.list supplies the
        // first set of sections immediately, without waiting for this reference.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(appDisplayView.list.refExtension);
        listReference = ref;
        Log.d("BRUCE", "getting currentAppDisplayViewList: " + ref);
        currentAppDisplayViewList = appDisplayView.list;
        moveForwardWith(currentAppDisplayViewList);

        // The watcher is stored in listListener, with its reference in listReference, so
        // onDestroyView can detach it.
        listListener = ref.addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                // Later snapshots replace the list definition and run setup again. A snapshot for
                // a missing node leaves the current list in place.
                if (loadedOnce && snapshot.exists()) {
                    Log.d("BRUCE", "got currentAppDisplayViewList");
                    currentAppDisplayViewList = new App.Display.View.List(snapshot);
                    moveForwardWith(currentAppDisplayViewList);
                }
                loadedOnce = true;
            }

            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // Detaches the list watcher and all lookup and schedule listeners; badge updates are
        // stopped later, in onDestroy.
        listReference.removeEventListener(listListener);
        removeListeners(lookUpTableListeners);
        removeListeners(scheduleListeners);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // listView is null if no view was ever created.
        if (listView != null) {
            EventVM.stopBadgeUpdates(listView.getAdapter());
        }
        super.onDestroy();
    }

    /** Removes these listeners from the references they were added to, and forgets them. */
    static void removeListeners(HashMap<Object, DatabaseReference> listeners) {
        for (Map.Entry<Object, DatabaseReference> listener : listeners.entrySet()) {
            // Anything that is not a ValueEventListener is taken to be a ChildEventListener, the
            // only other kind put in these maps.
            if (listener.getKey() instanceof ValueEventListener) {
                listener.getValue().removeEventListener((ValueEventListener) listener.getKey());
            } else {
                listener.getValue().removeEventListener((ChildEventListener) listener.getKey());
            }
        }
        listeners.clear();
    }

    /**
     * Counters for the lookup reads started by moveForwardWith. continueSetup runs once the
     * accounted count reaches the number of lookup-type sections.
     */
    int sectionsToAccountFor = 0;
    int sectionsAccountedFor = 0;

    /**
     * Both callers pass currentAppDisplayViewList, which is what the body reads. For each
     * lookup-type section it reads the view's lookup definition once, as groups of user setting
     * ids, and collects the non-empty ones by section key. continueSetup runs when the last read
     * returns, or at once if there are no such sections.
     */
    void moveForwardWith(App.Display.View.List list) {
        // Reset so that reloads take the direct path until continueSetup marks a lookup or
        // schedule section.
        lookUpTableView = null;

        final HashMap<String, ArrayList<ArrayList<String>>> sectionUserSettingIdsGroups = new HashMap<>();
        sectionsToAccountFor = 0;
        sectionsAccountedFor = 0;
        // All matching sections are counted before any read starts, so the total is complete
        // before any callback compares against it.
        for (App.Display.View.List.Section appDisplayViewListSection : currentAppDisplayViewList.sections) {
            if (appDisplayViewListSection.type.equals("events_for_view_with_user_setting_value_ids")) {
                sectionsToAccountFor++;
            }
        }

        for (final App.Display.View.List.Section appDisplayViewListSection : currentAppDisplayViewList.sections) {
            if (appDisplayViewListSection.type.equals("events_for_view_with_user_setting_value_ids")) {
                if (appDisplayViewListSection.viewId() != null) {
                    Log.d("BRUCE", "got lookup issue start");
                    DatabaseReference ref = FirebaseHelper.firebaseDatabaseReferenceForView(appDisplayViewListSection.viewId());
                    // Reads the lookup node under _v1_0/_current of the view, a sibling of the
                    // lookupTable node that reloadCollectionView watches.
                    ref = ref.child("_v1_0").child("_current").child("lookup");
                    Log.d("BRUCE", "got lookup issue end");
                    Log.d("GOLDWATER", "6" + ref);

                    // A single read, so later changes to the lookup definition are not picked up
                    // until setup runs again.
                    ref.addListenerForSingleValueEvent(new ValueEventListener() {
                        public void onDataChange(DataSnapshot snapshot) {
                            Log.d("GOLDWATER", "5" + snapshot);
                            ArrayList<ArrayList<String>> userSettingIdsGroups = new ArrayList<>();

                            // Each child is a group and each grandchild is a setting id.
                            for (DataSnapshot userSettingIdsGroupSnapshotProper : snapshot.getChildren()) {
                                Log.d("GOLDWATER", "0.0");

                                ArrayList<String> anUserSettingIdsGroup = new ArrayList<>();
                                for (DataSnapshot userSettingIdSnapshotProper : userSettingIdsGroupSnapshotProper.getChildren()) {
                                    Log.d("GOLDWATER", "0.1");

                                    // Values are cast to String, so a non-string value throws
                                    // ClassCastException here.
                                    anUserSettingIdsGroup.add((String) userSettingIdSnapshotProper.getValue());
                                }
                                userSettingIdsGroups.add(anUserSettingIdsGroup);
                            }

                            // Sections whose lookup has no groups are left out of the map, and
                            // continueSetup adds no setting trackers for them.
                            if (userSettingIdsGroups.size() > 0) {
                                Log.d("GOLDWATER", "4");
                                sectionUserSettingIdsGroups.put(appDisplayViewListSection.key, userSettingIdsGroups);
                            }

                            sectionsAccountedFor++;

                            // Uses ==, so continueSetup runs once per round, when the last pending
                            // read arrives.
                            if (sectionsAccountedFor == sectionsToAccountFor) {
                                Log.d("GOLDWATER", "3");
                                continueSetup(sectionUserSettingIdsGroups);
                            }
                        }

                        // A cancelled read is not counted, so continueSetup is not reached through
                        // this section.
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                } else {
                    // A lookup section without a view id counts as done without any read.
                    sectionsAccountedFor++;

                    if (sectionsAccountedFor == sectionsToAccountFor) {
                        Log.d("GOLDWATER", "3");
                        continueSetup(sectionUserSettingIdsGroups);
                    }
                }
            }
        }

        // With no lookup sections no read is pending, so setup continues at once with an empty
        // map.
        if (sectionsToAccountFor == 0) {
            Log.d("GOLDWATER", "2");
            continueSetup(new HashMap<String, ArrayList<ArrayList<String>>>());
        }
    }

    /**
     * Shared by all lookup-table listeners of the latest reloadCollectionView round and reset at
     * its start: the count of value callbacks, the event ids seen, the one-key dictionaries for
     * the synthetic section, and the trackers for the second helper.
     */
    int amountDoneF = 0;
    HashSet<String> firstSetF = new HashSet<>();
    List<HashMap<String, Object>> eventsDictArrayF = new ArrayList<>();
    ArrayList<FirebaseQueryTracker> firebaseQueryTrackersF = new ArrayList<>();

    /**
     * Turns each section into query trackers, each naming the object type to fetch, what it is
     * keyed by (program, organization, tag or explicit ids) and the id. All trackers go to one new
     * primary helper. Lookup sections add User_UserSetting trackers so reloadCollectionView can
     * read the user's choices, and the schedule section starts its own listener instead.
     */
    void continueSetup(HashMap<String, ArrayList<ArrayList<String>>> sectionUserSettingIdsGroups) {
        Log.d("BRUCE", "continueSetup()");

        Log.d("GOLDWATER", "1" + sectionUserSettingIdsGroups);

        // A local list. The schedule listener copies it when it fires, by which time the loop
        // below has added every section's trackers.
        ArrayList<FirebaseQueryTracker> firebaseQueryTrackers = new ArrayList<FirebaseQueryTracker>();
        // Schedule listeners from the previous setup are removed so repeated setups do not stack
        // them.
        removeListeners(scheduleListeners);

        for (App.Display.View.List.Section appDisplayViewListSection : currentAppDisplayViewList.sections) {
            if (appDisplayViewListSection.type.equals("events_all_in_app")) {
                for (String programId : AppHelper.getInstance().programIds) {
                    // Whether userScheduledOnly is set or not, each program id gets the same Event
                    // and User_Event pair keyed by Program.
                    if (appDisplayViewListSection.userScheduledOnly != null && appDisplayViewListSection.userScheduledOnly) {
                        firebaseQueryTrackers.add(new FirebaseQueryTracker(Event.class, Program.class, programId));
                        firebaseQueryTrackers.add(new FirebaseQueryTracker(User_Event.class, Program.class, programId));
                    } else {
                        FirebaseQueryTracker firebaseQueryTracker = new FirebaseQueryTracker(Event.class, Program.class, programId);
                        firebaseQueryTrackers.add(firebaseQueryTracker);
                        firebaseQueryTrackers.add(new FirebaseQueryTracker(User_Event.class, Program.class, programId));
                    }
                }
            } else if (appDisplayViewListSection.type.equals("events_with_program_ids")) {
                for (String programId : appDisplayViewListSection.programIds()) {
                    if (appDisplayViewListSection.userScheduledOnly != null && appDisplayViewListSection.userScheduledOnly) {
                        firebaseQueryTrackers.add(new FirebaseQueryTracker(Event.class, Program.class, programId));
                        firebaseQueryTrackers.add(new FirebaseQueryTracker(User_Event.class, Program.class, programId));
                    } else {
                        FirebaseQueryTracker firebaseQueryTracker = new FirebaseQueryTracker(Event.class, Program.class, programId);
                        firebaseQueryTrackers.add(firebaseQueryTracker);
                        firebaseQueryTrackers.add(new FirebaseQueryTracker(User_Event.class, Program.class, programId));
                    }
                }
            } else if (appDisplayViewListSection.type.equals("events_with_tag_ids")) {
                //tags
                for (String tagId : appDisplayViewListSection.tagIds()) {
                    if (appDisplayViewListSection.userScheduledOnly != null && appDisplayViewListSection.userScheduledOnly) {
                        firebaseQueryTrackers.add(new FirebaseQueryTracker(Event.class, Tag.class, tagId));
                        firebaseQueryTrackers.add(new FirebaseQueryTracker(User_Event.class, Tag.class, tagId));
                    } else {
                        firebaseQueryTrackers.add(new FirebaseQueryTracker(Event.class, Tag.class, tagId));
                        firebaseQueryTrackers.add(new FirebaseQueryTracker(User_Event.class, Tag.class, tagId));
                    }
                }
            } else if (appDisplayViewListSection.type.equals("events_with_ids")) {
                for (String eventId : appDisplayViewListSection.eventIds()) {
                    if (appDisplayViewListSection.userScheduledOnly != null && appDisplayViewListSection.userScheduledOnly) {
                        firebaseQueryTrackers.add(new FirebaseQueryTracker(Event.class, Event.class, eventId));
                        firebaseQueryTrackers.add(new FirebaseQueryTracker(User_Event.class, Event.class, eventId));
                    } else {
                        firebaseQueryTrackers.add(new FirebaseQueryTracker(Event.class, Event.class, eventId));
                        firebaseQueryTrackers.add(new FirebaseQueryTracker(User_Event.class, Event.class, eventId));
                    }
                }
            } else if (appDisplayViewListSection.type.equals("performers_all_in_app")) {
                // Here and in the other all-in-app types below, the app's organization id is used
                // and nothing is added when it is null. The explicit organization types pass the
                // section's organizationId as it is.
                if (AppHelper.getInstance().organizationId != null) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(Performer.class, Organization.class, AppHelper.getInstance().organizationId));
                }
            } else if (appDisplayViewListSection.type.equals("performers_with_organization_id")) {
                firebaseQueryTrackers.add(new FirebaseQueryTracker(Performer.class, Organization.class, appDisplayViewListSection.organizationId()));
            } else if (appDisplayViewListSection.type.equals("performers_with_tag_ids")) {
                for (String tagId : appDisplayViewListSection.tagIds()) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(Performer.class, Tag.class, tagId));
                }
            } else if (appDisplayViewListSection.type.equals("performers_with_ids")) {
                for (String performerId : appDisplayViewListSection.performerIds()) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(Performer.class, Performer.class, performerId));
                }
            } else if (appDisplayViewListSection.type.equals("people_all_in_app")) {
                if (AppHelper.getInstance().organizationId != null) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(Person.class, Organization.class, AppHelper.getInstance().organizationId));
                }
            } else if (appDisplayViewListSection.type.equals("people_with_organization_id")) {
                firebaseQueryTrackers.add(new FirebaseQueryTracker(Person.class, Organization.class, appDisplayViewListSection.organizationId()));
            } else if (appDisplayViewListSection.type.equals("people_with_tag_ids")) {
                for (String tagId : appDisplayViewListSection.tagIds()) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(Person.class, Tag.class, tagId));
                }
            } else if (appDisplayViewListSection.type.equals("people_with_ids")) {
                for (String personId : appDisplayViewListSection.peopleIds()) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(Person.class, Person.class, personId));
                }
            } else if (appDisplayViewListSection.type.equals("resources_all_in_app")) {
                if (AppHelper.getInstance().organizationId != null) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(Resource.class, Organization.class, AppHelper.getInstance().organizationId));
                }
            } else if (appDisplayViewListSection.type.equals("resources_with_organization_id")) {
                firebaseQueryTrackers.add(new FirebaseQueryTracker(Resource.class, Organization.class, appDisplayViewListSection.organizationId()));
            } else if (appDisplayViewListSection.type.equals("resources_with_tag_ids")) {
                for (String tagId : appDisplayViewListSection.tagIds()) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(Resource.class, Tag.class, tagId));
                }
            } else if (appDisplayViewListSection.type.equals("resources_with_ids")) {
                for (String resourceId : appDisplayViewListSection.resourceIds()) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(Resource.class, Resource.class, resourceId));
                }
            } else if (appDisplayViewListSection.type.equals("notifications_with_ids")) {
                for (String notificationId : appDisplayViewListSection.notificationIds()) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(Notification.class, Notification.class, notificationId));
                    Log.d("USHER", "1.1");
                }
            } else if (appDisplayViewListSection.type.equals("todos_all_in_app")) {
                // To-dos are fetched together with a User_ToDo tracker under the same key, as
                // events are with User_Event.
                if (AppHelper.getInstance().organizationId != null) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(ToDo.class, Organization.class, AppHelper.getInstance().organizationId));
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(User_ToDo.class, Organization.class, AppHelper.getInstance().organizationId));
                }
            } else if (appDisplayViewListSection.type.equals("todos_with_organization_id")) {
                firebaseQueryTrackers.add(new FirebaseQueryTracker(ToDo.class, Organization.class, appDisplayViewListSection.organizationId()));
                firebaseQueryTrackers.add(new FirebaseQueryTracker(User_ToDo.class, Organization.class, appDisplayViewListSection.organizationId()));
            } else if (appDisplayViewListSection.type.equals("todos_with_tag_ids")) {
                for (String tagId : appDisplayViewListSection.tagIds()) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(ToDo.class, Tag.class, tagId));
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(User_ToDo.class, Tag.class, tagId));
                }
            } else if (appDisplayViewListSection.type.equals("todos_with_ids")) {
                for (String toDoId : appDisplayViewListSection.toDoIds()) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(ToDo.class, ToDo.class, toDoId));
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(User_ToDo.class, ToDo.class, toDoId));
                }
            } else if (appDisplayViewListSection.type.equals("games_all_in_app")) {
                if (AppHelper.getInstance().organizationId != null) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(Game.class, Organization.class, AppHelper.getInstance().organizationId));
                }
            } else if (appDisplayViewListSection.type.equals("games_with_organization_id")) {
                firebaseQueryTrackers.add(new FirebaseQueryTracker(Game.class, Organization.class, appDisplayViewListSection.organizationId()));
            } else if (appDisplayViewListSection.type.equals("games_with_tag_ids")) {
                for (String tagId : appDisplayViewListSection.tagIds()) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(Game.class, Tag.class, tagId));
                }
            } else if (appDisplayViewListSection.type.equals("games_with_ids")) {
                for (String gameId : appDisplayViewListSection.gameIds()) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(Game.class, Game.class, gameId));
                }
            } else if (appDisplayViewListSection.type.equals("speakers_all_in_app")) {
                if (AppHelper.getInstance().organizationId != null) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(Speaker.class, Organization.class, AppHelper.getInstance().organizationId));
                }
            } else if (appDisplayViewListSection.type.equals("speakers_with_organization_id")) {
                firebaseQueryTrackers.add(new FirebaseQueryTracker(Speaker.class, Organization.class, appDisplayViewListSection.organizationId()));
            } else if (appDisplayViewListSection.type.equals("speakers_with_tag_ids")) {
                for (String tagId : appDisplayViewListSection.tagIds()) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(Speaker.class, Tag.class, tagId));
                }
            } else if (appDisplayViewListSection.type.equals("speakers_with_ids")) {
                for (String speakerId : appDisplayViewListSection.speakerIds()) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(Speaker.class, Speaker.class, speakerId));
                }
            } else if (appDisplayViewListSection.type.equals("userSettingPrompts_with_ids")) {
                // Prompts are fetched, but performUpdates gives them no row.
                for (String userSettingPromptId : appDisplayViewListSection.userSettingPromptIds()) {
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(UserSettingPrompt.class, UserSettingPrompt.class, userSettingPromptId));
                }
            } else if (appDisplayViewListSection.type.equals("userSettings_with_ids")) {
                // Each user setting is paired with the user's User_UserSetting entry for it.
                for (String userSettingId : appDisplayViewListSection.userSettingIds()) {
                        firebaseQueryTrackers.add(new FirebaseQueryTracker(UserSetting.class, UserSetting.class, userSettingId));
                        firebaseQueryTrackers.add(new FirebaseQueryTracker(User_UserSetting.class, UserSetting.class, userSettingId));
                }
            } else if (appDisplayViewListSection.type.equals("events_for_view_with_user_setting_value_ids")) {
                // Marks the list as lookup-driven, so reloads after the primary load go through
                // the lookup-table path.
                lookUpTableView = true;

                // A set, so a setting id that appears in several groups gets one tracker. Example:
                // groups [a, b] and [b, c] give trackers for a, b and c.
                HashSet<String> set = new HashSet<String>();

                Log.d("Coldplay", "adding in here -");

                if (sectionUserSettingIdsGroups.containsKey(appDisplayViewListSection.key)) {
                    for (ArrayList<String> userSettingIdsGroup : sectionUserSettingIdsGroups.get(appDisplayViewListSection.key)) {
                        Log.d("Coldplay", "adding in here --");

                        for (String userSettingId : userSettingIdsGroup) {
                            Log.d("Coldplay", "adding in here ---");

                            set.add(userSettingId);
                        }
                    }

                }

                ArrayList<String> totalkeys = new ArrayList<String>(set);

                for (String userSettingId : totalkeys) {
                    Log.d("Coldplay", "adding in here " + userSettingId);
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(User_UserSetting.class, UserSetting.class, userSettingId));
                }

                // Checks the whole map, not this section. When no lookup section produced groups,
                // one User_UserSetting tracker with a fixed literal id is added, which makes the
                // tracker list non-empty so the primary helper branch below is taken.
                if (sectionUserSettingIdsGroups.size() == 0) {
                    Log.d("Coldplay", "HERERERERERERRERRER");
                    firebaseQueryTrackers.add(new FirebaseQueryTracker(User_UserSetting.class, UserSetting.class, "nonsense"));
                }
            }
            else if (appDisplayViewListSection.type.equals("events_my_schedule")) {
                Log.d("TAYTAT", "GETTTING STARTED");

                // Without a current user id no schedule listener is added, so the schedule stays
                // empty.
                if (FirebaseHelper.currentUserId() != null) {
                    DatabaseReference userEventsRef = FirebaseHelper.firebaseDatabaseReferenceForUser_Events(FirebaseHelper.currentUserId());

                    // Each change to the user's User_Event entries rebuilds the schedule section
                    // from scratch and restarts the second helper.
                    scheduleListeners.put(userEventsRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot user_EventsSnapshot) {

                            // Set on every callback, possibly after the primary setup has already
                            // drawn, so later primary reloads take the lookup path and leave
                            // drawing to reloadCollectionView2.
                            lookUpTableView = true;

                            // These local names shadow the lookup-table fields, so this listener
                            // leaves the lookup state untouched.
                            HashSet<String> firstSetF = new HashSet<>();
                            // the other sections' trackers and this schedule's, without the schedule's of earlier changes
                            ArrayList<FirebaseQueryTracker> scheduleFirebaseQueryTrackers = new ArrayList<>(firebaseQueryTrackers);

                            for (DataSnapshot user_EventSnapshot : user_EventsSnapshot.getChildren()) {
                                // Only map-valued children are parsed as User_Event, and only
                                // scheduled ones contribute their key, which then serves as the
                                // event id.
                                if (user_EventSnapshot.getValue() instanceof Map) {
                                    User_Event user_Event = new User_Event(user_EventSnapshot);

                                    if (user_Event.scheduled) {
                                        firstSetF.add(user_Event.key);
                                    }
                                }
                            }

                            for (String eventId : firstSetF) {
                                Log.d("TAYTAT", eventId + "");
                                scheduleFirebaseQueryTrackers.add(new FirebaseQueryTracker(Event.class, Event.class, eventId));
                                scheduleFirebaseQueryTrackers.add(new FirebaseQueryTracker(User_Event.class, Event.class, eventId));
                            }

                            // Unlike the lookup path there is no duplicate check here, since the
                            // set already holds each id once.
                            List<HashMap<String, Object>> eventsDictArrayF = new ArrayList<>();

                            for (Object eventId : firstSetF.toArray()) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put((String) eventId, null);
                                eventsDictArrayF.add(map);
                            }

                            // Built like the lookup-table section, so reloadCollectionView2 treats
                            // both the same way.
                            App.Display.View.List.Section section = new App.Display.View.List.Section();
                            section.key = "";
                            section.type = "events_with_ids";
                            section.eventsDictArray = eventsDictArrayF;
                            lookUpTableSection = section;
                            currentFirebaseObjectsHolders2.clear();
                            // The second helper also gets every tracker from the other sections,
                            // so reloadCollectionView2 can prefer its holders for all types.
                            relevantFirebaseObjectsHelper2 = new RelevantFirebaseObjectsHelper(scheduleFirebaseQueryTrackers, relevantFirebaseObjectsHelperListener2, true);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    }), userEventsRef);
                }
            }
        }

        // A list with no trackers, for example one holding only the schedule section, is drawn
        // directly. Otherwise the new helper's callbacks drive the rebuild.
        if (firebaseQueryTrackers.size() > 0) {
            // Cleared before the helper starts so only the new helper's holders are shown.
            currentFirebaseObjectsHolders.clear();
            relevantFirebaseObjectsHelper = new RelevantFirebaseObjectsHelper(firebaseQueryTrackers, relevantFirebaseObjectsHelperListener, true);
        } else {
            reloadCollectionView();
        }
    }

    /**
     * When any section asks to start at the current event, selects the first event row that is
     * running now or starts later, passing over events that have already ended. Example: rows
     * header, ended event, running event select index 2.
     */
    private void scrollToCurrentIfApplicable(Boolean animated) {
        Log.d("SCROLLDAT", "scrollToCurrentIfApplicable");

        Boolean applicable = false;
        if (currentAppDisplayViewList != null) {
            for (App.Display.View.List.Section realSection : currentAppDisplayViewList.sections) {
                // A single section with this start position turns scrolling on for the whole list.
                if (realSection.startPosition != null) {
                    if (realSection.startPosition.equals("current_event")) {
                        applicable = true;
                        Log.d("SCROLLDAT", "is applicable");
                    }
                }
            }
        }

        if (applicable) {
            // Needs an adapter, which is set when this runs from the reload handlers after
            // performUpdates.
            int total = listView.getAdapter().getCount();
            Log.d("SCROLLDAT", "total= " + total);
            for (int j = 0; j < total; j++) {
                EventVM eventVM = null;
                try {
                    // Non-event rows, such as headers, throw ClassCastException here and are
                    // skipped through the catch.
                    eventVM = (EventVM) listView.getAdapter().getItem(j);

                    Log.d("SCROLLDAT", "type = " + listView.getAdapter().getItem(j).getClass());
                } catch (Exception e) {
                    Log.d("SCROLLDAT", "not an event");
                }
                if (eventVM != null) {
                    // The bounds are strict: an event starting exactly now is neither before nor
                    // after the current time, so it matches neither branch and is skipped.
                    if (eventVM.event.startDate.before(TimeHelper.getInstance().currentTime()) && eventVM.event.endDate.after(TimeHelper.getInstance().currentTime())) {
                        // setSelection jumps to the row, and the loop stops at the first match.
                        listView.setSelection(j);
                        Log.d("SCROLLDAT", "setSelection1 " + j);
                        break;
                    } else if (eventVM.event.startDate.after(TimeHelper.getInstance().currentTime())) {
                        listView.setSelection(j);
                        Log.d("SCROLLDAT", "setSelection2 " + j);
                        break;
                    } else {
                        Log.d("SCROLLDAT", "event end= " + eventVM.event.endDate);
                        Log.d("SCROLLDAT", "event start= " + eventVM.event.startDate);
                        Log.d("SCROLLDAT", "--------------");
                    }
                }
            }
        }
    }
}
