/*
 * Runs as an Android service that decides which setting prompts to show the current user. It reads
 * prompt, setting and per-user setting records from the Firebase Realtime Database and launches
 * one UserSettingPromptActivity at a time. Work moves through the three PromptManagerPhase values:
 * first the prompts listed on the static appDisplay, then prompts required by the user's own
 * setting records, then a listening phase. showNextUserSettingPrompt is re-run after nearly every
 * asynchronous result and advances the phase once nothing is left to show or wait for. Display and
 * validation conditions are judged by ConditionManager objects that all report to one shared
 * listener, which maps each back to its id through three id-keyed maps. appDisplay must be
 * assigned and onStartCommand must have run before startTrackingInitialDisplayUserSettings or
 * startTrackingUserSettingPrompts is called, since both read appDisplay, the phase and the shared
 * listener.
 */
package com.dorsavia.eventcast;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorsavia.eventcast.helpers.Tuple;
import com.dorsavia.eventcast.helpers.managers.ConditionManager;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSettingPrompt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Binding returns this very instance, so a client in the same process calls
 * setPromptManagerListener and the startTracking methods on it directly; all state lives in the
 * fields below and is changed from Firebase and ConditionManager callbacks.
 */
public class PromptManager extends Service {


    /**
     * Phases only move forward, inside showNextUserSettingPrompt: from the first to the second
     * when no prompt is ready and nothing is pending, and from the second to PostListening under
     * the same test.
     */
    public enum PromptManagerPhase {
        InitialDisplayUserSettingPrompts,
        InitialUser_UserSettingDrivenUserSettingPrompts,
        PostListening

    }

    /**
     * Returns the outer service itself, which works only for clients in the same process as the
     * service.
     */
    public class PromptManagerBinder extends Binder {
        public PromptManager getService() {
            return PromptManager.this;
        }
    }

    /**
     * Notified when the second phase ends and the manager enters PostListening; that transition
     * can happen only once because phases never go back.
     */
    public interface PromptManagerListener {
        public void promptManagerDidFinishInitial(PromptManager promptManager);
    }

    private Activity activity;
    /**
     * Static, and replaced whenever a child listener re-reads the display node at refExtension, so
     * later reads of its id lists see fresh data. It must be non-null before onStartCommand and
     * before any startTracking method runs.
     */
    public static App.Display appDisplay;

    /**
     * Null until onStartCommand sets it; many callbacks record progress only when this equals a
     * particular phase.
     */
    PromptManagerPhase phase;
    /**
     * Counts launched prompt activities and is incremented just before startActivity. A new launch
     * happens only when it equals userSettingPromptActivitiesLoaded, so no second prompt is
     * launched while the first is still starting.
     */
    int userSettingPromptActivitiesCalledFor = 0;
    /**
     * Counts activities that have called activityLoaded.
     */
    int userSettingPromptActivitiesLoaded = 0;

    PromptManagerListener promptManagerListener = null;
    private final IBinder promptManagerBinder = new PromptManagerBinder();

    /**
     * Managers for prompt displayConditions, keyed by prompt id and shared by the queue and the
     * initial display list.
     */
    private HashMap<String, ConditionManager> userSettingPromptConditionManagers;
    /**
     * Managers for each setting's displayAddCondition, keyed by setting id; a pass means the user
     * needs a record for that setting.
     */
    private HashMap<String, ConditionManager> initialDisplayUserSettingConditionManagers;
    /**
     * Managers for a setting's validateCondition, keyed by setting id, created only once that
     * setting is found to need a prompt.
     */
    private HashMap<String, ConditionManager> userSettingConditionManagers;

    /**
     * Initial-list prompt ids that nextValidUserSettingPrompt must skip. An id is added when its
     * condition fails or it is dismissed during the first phase, and removed again if its
     * condition later passes.
     */
    private Set<String> initialDisplayUserSettingPromptIdsFulfilled;
    /**
     * Becomes true once the initial loop over appDisplay.userSettingIds has issued its checks; the
     * second phase keeps waiting until then.
     */
    private Boolean userSettingsWereInitiallyChecked = false;
    /**
     * Setting ids whose user-record check has ended, because a record was found or created, a
     * condition failed, or the data could not be read. The second phase waits for every id listed
     * on appDisplay to appear here.
     */
    private Set<String> initialDisplayUserSettingIdsFulfilled;

    /**
     * Setting ids for which a user record was just written; the second phase waits until each of
     * them also appears in the set below.
     */
    private Set<String> initialDisplayUserSettingDrivenUser_UserSettingUserSettingIdsToBeFullfilled;
    /**
     * Setting ids whose user record has been judged in the second phase, with or without a prompt
     * being queued.
     */
    private Set<String> initialDisplayUserSettingDrivenUser_UserSettingUserSettingIdsFullfilled;

    /**
     * Fetched prompts from the display's prompt list, keyed by id. Which prompt is offered first
     * depends on the order of appDisplay.userSettingPromptIds, not on this map.
     */
    private HashMap<String, UserSettingPrompt> initialDisplayUserSettingPrompts;
    /**
     * Prompts waiting to be shown, scanned front to back; an entry stays here while its activity
     * is open and leaves on dismissal or back.
     */
    ArrayList<UserSettingPrompt> userSettingPromptsQueue;
    /**
     * Prompts dismissed from the queue, kept by id so that a later passing report of their display
     * condition can queue them again.
     */
    HashMap<String, UserSettingPrompt> userSettingPromptsShown;

    /**
     * Settings that need a prompt but wait on validateCondition; the shared listener looks them up
     * when that condition passes.
     */
    HashMap<String, UserSetting> userSettingsToSaveAround;

    /**
     * The activity now on screen, or null when another may be launched.
     */
    private UserSettingPromptActivity currentUserSettingPromptActivity;
    /**
     * Loaded prompt activities in load order; the last one is treated as the top when the user
     * goes back.
     */
    ArrayList<UserSettingPromptActivity> userSettingPromptActivities;

    /**
     * Built in onStartCommand; a ConditionManager created before that would be given a null
     * listener.
     */
    ConditionManager.ConditionManagerListener conditionManagerListener;

    /**
     * Each flag is raised by the first full value load of its node. The matching child listener
     * ignores events until then, because Firebase also reports every existing child as added when
     * a listener attaches, and the initial pass already handles those children.
     */
    Boolean onceValueLoadedInitialyForUserSettings = false;
    Boolean onceValueLoadedInitialyForUserSettingPrompts = false;
    Boolean onceValueLoadedInitialyForUser_UserSettingUserSettingPrompts = false;

    /**
     * Root references and their listeners, kept so that onDestroy can detach them.
     */
    private DatabaseReference userSettingsReference;
    private ChildEventListener userSettingsChildEventListener;
    private ValueEventListener userSettingsValueEventListener;
    private DatabaseReference userSettingPromptsReference;
    private ChildEventListener userSettingPromptsChildEventListener;
    private ValueEventListener userSettingPromptsValueEventListener;
    private DatabaseReference user_UserSettingsReference;
    private ChildEventListener user_UserSettingsChildEventListener;
    private ValueEventListener user_UserSettingsValueEventListener;

    /**
     * One continuous listener per setting id and per prompt id. Replacing an entry detaches the
     * old listener first, so each id is watched once.
     */
    private HashMap<String, ValueEventListener> userSettingValueEventListeners;
    private HashMap<String, ValueEventListener> userSettingPromptValueEventListeners;


    /**
     * Only allocates the collections; the phase and the shared condition listener are set in
     * onStartCommand.
     */
    public PromptManager() {
        super();
        userSettingPromptConditionManagers = new HashMap<String, ConditionManager>();
        initialDisplayUserSettingConditionManagers = new HashMap<String, ConditionManager>();
        userSettingConditionManagers = new HashMap<String, ConditionManager>();

        initialDisplayUserSettingPromptIdsFulfilled = new HashSet<String>();
        initialDisplayUserSettingIdsFulfilled = new HashSet<String>();

        initialDisplayUserSettingDrivenUser_UserSettingUserSettingIdsToBeFullfilled = new HashSet<String>();
        initialDisplayUserSettingDrivenUser_UserSettingUserSettingIdsFullfilled = new HashSet<String>();

        initialDisplayUserSettingPrompts = new HashMap<String, UserSettingPrompt>();
        userSettingPromptsQueue = new ArrayList<UserSettingPrompt>();
        userSettingPromptsShown = new HashMap<String, UserSettingPrompt>();

        userSettingsToSaveAround = new HashMap<String, UserSetting>();

        userSettingPromptActivities = new ArrayList<UserSettingPromptActivity>();

        userSettingValueEventListeners = new HashMap<String, ValueEventListener>();
        userSettingPromptValueEventListeners = new HashMap<String, ValueEventListener>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Hands out the same binder on every bind.
        return promptManagerBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The logs below dereference appDisplay, so starting the service while it is unset throws
        // a NullPointerException here.
        Log.d("ROBIN", "BREAK ME 0");

        Log.d("ROBIN", "BREAK ME 1" + appDisplay.refExtension);
        Log.d("ROBIN", "BREAK ME 1" + appDisplay.key);
        Log.d("ROBIN", "BREAK ME 1" + appDisplay.type);


        // Each start resets the phase to the first one, even if an earlier start had already
        // advanced it.
        phase = PromptManagerPhase.InitialDisplayUserSettingPrompts;

        // One listener serves every ConditionManager made in this class. It finds which map holds
        // the reporting manager and reacts according to the kind: prompt display, setting add, or
        // setting validation.
        conditionManagerListener = new ConditionManager.ConditionManagerListener() {
            @Override
            public void conditionManagerDidReportPassing(Boolean passing, ConditionManager conditionManager) {
                if (userSettingPromptConditionManagers.values().contains(conditionManager)) {

                    String userSettingPromptId = null;
                    // Finds the key by reference identity; if the same manager were stored under
                    // two keys, the last key iterated would win.
                    for (Map.Entry<String, ConditionManager> e: userSettingPromptConditionManagers.entrySet()) {
                        String userSettingPromptIdTemp = e.getKey();
                        ConditionManager conditionManagerTemp = e.getValue();
                        if (conditionManagerTemp == conditionManager) {
                            userSettingPromptId = userSettingPromptIdTemp;
                        }
                    };

                    if (userSettingPromptId != null) {

                        // A passing prompt condition brings a dismissed prompt back: it leaves
                        // userSettingPromptsShown and is appended to the queue, which builds a
                        // fresh manager for it.
                        if (passing) {
                            UserSettingPrompt userSettingPrompt = userSettingPromptsShown.get(userSettingPromptId);
                            if (userSettingPrompt != null) {
                                userSettingPromptsShown.remove(userSettingPromptId);
                                addUserSettingPromptToQueue(userSettingPrompt, false);
                                showNextUserSettingPrompt();
                            }

                            // Also lets the initial-list scan offer this prompt again.
                            if (initialDisplayUserSettingPromptIdsFulfilled.contains(userSettingPromptId)) {
                                initialDisplayUserSettingPromptIdsFulfilled.remove(userSettingPromptId);
                            }

                        } else {
                            // Only in the first phase does a failure mark the initial prompt as
                            // done. Later failures leave it unmarked, and the scan simply skips it
                            // while its manager reports false.
                            if (phase == PromptManagerPhase.InitialDisplayUserSettingPrompts) {
                                initialDisplayUserSettingPromptIdsFulfilled.add(userSettingPromptId);
                            }
                        }
                    }
                    // Runs on every prompt-condition report, pass or fail, since an undecided
                    // manager may have been blocking the scan.
                    showNextUserSettingPrompt();
                }

                if (initialDisplayUserSettingConditionManagers.values().contains(conditionManager)) {

                    String userSettingId = null;
                    for (Map.Entry<String, ConditionManager> e: initialDisplayUserSettingConditionManagers.entrySet()) {
                        String userSettingIdTemp = e.getKey();
                        ConditionManager conditionManagerTemp = e.getValue();
                        if (conditionManagerTemp == conditionManager) {
                            userSettingId = userSettingIdTemp;
                        }
                    };

                    if (userSettingId != null) {

                        // Passing means the setting applies to this user, so a user record must
                        // exist; failing ends the check for this id.
                        if (passing) {
                            addUser_UserSettingAsUnsetIfDoesntExist(userSettingId);
                        } else {
                            initialDisplayUserSettingIdsFulfilled.add(userSettingId);
                            // Before the second phase the result is only recorded;
                            // showNextUserSettingPrompt reads it once the phase arrives.
                            if (phase == PromptManagerPhase.InitialUser_UserSettingDrivenUserSettingPrompts) {
                                showNextUserSettingPrompt();
                            }
                        }
                    }
                }

                if (userSettingConditionManagers.values().contains(conditionManager)) {

                    String userSettingId = null;
                    for (Map.Entry<String, ConditionManager> e: userSettingConditionManagers.entrySet()) {
                        String userSettingIdTemp = e.getKey();
                        ConditionManager conditionManagerTemp = e.getValue();
                        if (conditionManagerTemp == conditionManager) {
                            userSettingId = userSettingIdTemp;
                        }
                    };

                    if (userSettingId != null) {

                        // A passing validateCondition queues the setting's required prompt if
                        // addPromptForUser_UserSettingIfThereIsARequiredPrompt saved the setting;
                        // addPromptForUserSetting then marks the id as judged itself.
                        if (passing) {
                            UserSetting userSetting = userSettingsToSaveAround.get(userSettingId);
                            if (userSetting != null) {
                                addPromptForUserSetting(userSetting);
                            } else {
                                if (phase == PromptManagerPhase.InitialUser_UserSettingDrivenUserSettingPrompts) {
                                    initialDisplayUserSettingDrivenUser_UserSettingUserSettingIdsFullfilled.add(userSettingId);
                                    showNextUserSettingPrompt();
                                }
                            }

                        } else {
                            // A failing condition means no prompt is needed, so the id counts as
                            // judged.
                            if (phase == PromptManagerPhase.InitialUser_UserSettingDrivenUserSettingPrompts) {
                                initialDisplayUserSettingDrivenUser_UserSettingUserSettingIdsFullfilled.add(userSettingId);
                                showNextUserSettingPrompt();
                            }
                        }
                    }

                }
            }
        };

        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed unless it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Detaches the three root listeners and every per-id listener. The per-id references are
        // rebuilt from the map keys with the same FirebaseHelper calls that created them.
        super.onDestroy();
        if (userSettingsReference != null) {
            userSettingsReference.removeEventListener(userSettingsChildEventListener);
            userSettingsReference.removeEventListener(userSettingsValueEventListener);
        }
        if (userSettingPromptsReference != null) {
            userSettingPromptsReference.removeEventListener(userSettingPromptsChildEventListener);
            userSettingPromptsReference.removeEventListener(userSettingPromptsValueEventListener);
        }
        if (user_UserSettingsReference != null) {
            user_UserSettingsReference.removeEventListener(user_UserSettingsChildEventListener);
            user_UserSettingsReference.removeEventListener(user_UserSettingsValueEventListener);
        }
        for (Map.Entry<String, ValueEventListener> e: userSettingValueEventListeners.entrySet()) {
            FirebaseHelper.firebaseDatabaseReferenceForUserSetting(e.getKey()).removeEventListener(e.getValue());
        }
        for (Map.Entry<String, ValueEventListener> e: userSettingPromptValueEventListeners.entrySet()) {
            FirebaseHelper.firebaseDatabaseReferenceForUserSettingPrompt(e.getKey()).removeEventListener(e.getValue());
        }
    }

    public void setPromptManagerListener(PromptManagerListener promptManagerListener) {
        this.promptManagerListener = promptManagerListener;
    }

    public void activityLoaded(UserSettingPromptActivity userSettingPromptActivity) {
        // Called by each prompt activity once it is up: evens the counters and makes the activity
        // current and the top of the stack. While it stays current, the call below cannot launch
        // or advance anything, since both need currentUserSettingPromptActivity to be null; it
        // waits for a dismissal or a back.
        userSettingPromptActivitiesLoaded += 1;
        this.currentUserSettingPromptActivity = userSettingPromptActivity;
        userSettingPromptActivities.add(userSettingPromptActivity);
        showNextUserSettingPrompt();
    }

    /**
     * Checks each setting listed on appDisplay to see whether the user needs a record, then
     * watches the display's userSettings node so that settings added later are checked too.
     */
    public void startTrackingInitialDisplayUserSettings() {

        ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull final DataSnapshot dataSnapshot, @Nullable String s) {

                // Acts only on children added after the first load; the display node is re-read
                // once so that appDisplay is current before the new child is checked.
                if (onceValueLoadedInitialyForUserSettings) {
                    ValueEventListener valueEventListener = new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot appDisplaySnapshot) {
                            // An Error thrown while parsing or checking is dropped; Exceptions are
                            // not caught here.
                            try {

                                appDisplay = new App.Display(appDisplaySnapshot);

                                checkUserSettingForConditionAndThenAddUser_UserSettingAsUnsetIfDoesntExist(dataSnapshot, null);

                            } catch (Error e) {}
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }

                    };
                    // appDisplay.refExtension is read here, when the child event arrives, before
                    // the reassignment inside the callback.
                    FirebaseDatabase.getInstance().getReference()
                            .child(appDisplay.refExtension)
                            .addListenerForSingleValueEvent(valueEventListener);
                }


            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        ValueEventListener valueEventListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only marks the first load; the settings present at start were already handled by
                // the id loop, which runs before this listener is attached.
                if (!onceValueLoadedInitialyForUserSettings) {
                    onceValueLoadedInitialyForUserSettings = true;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        };



        // Initial pass; the check method watches each id continuously.
        for (String userSettingId: appDisplay.userSettingIds()) {
            checkUserSettingForConditionAndThenAddUser_UserSettingAsUnsetIfDoesntExist(null, userSettingId);
        }
        // Runs once per instance; if the second phase is already active, re-evaluate now that its
        // wait on this flag is over.
        if (!userSettingsWereInitiallyChecked) {
            userSettingsWereInitiallyChecked = true;
            if (phase == PromptManagerPhase.InitialUser_UserSettingDrivenUserSettingPrompts) {
                showNextUserSettingPrompt();
            }
        }

        // The child listener is attached before the value listener. Both use a reference to the
        // same path as the one stored for removal in onDestroy.
        FirebaseDatabase.getInstance().getReference()
                .child(appDisplay.refExtension)
                .child("userSettings")
                .addChildEventListener(childEventListener);
        FirebaseDatabase.getInstance().getReference()
                .child(appDisplay.refExtension)
                .child("userSettings")
                .addValueEventListener(valueEventListener);
        userSettingsReference = FirebaseDatabase.getInstance().getReference().child(appDisplay.refExtension).child("userSettings");
        userSettingsChildEventListener = childEventListener;
        userSettingsValueEventListener = valueEventListener;
    }

    /**
     * Accepts a snapshot holding a setting id as a String, an explicit id, or a snapshot whose
     * value is the setting itself as a Map; callers pass either the snapshot or the id and leave
     * the other null. An id is watched continuously, so every change to that setting re-runs the
     * decision, while inline data is judged once.
     */
    void checkUserSettingForConditionAndThenAddUser_UserSettingAsUnsetIfDoesntExist(DataSnapshot dataSnapshot, String userSettingIdStrictly) {

        if (((dataSnapshot != null) && (dataSnapshot.getValue() instanceof String)) || (userSettingIdStrictly != null)) {

            String userSettingIdInitially;
            // The explicit id wins over the snapshot when both are given.
            if (userSettingIdStrictly != null) {
                userSettingIdInitially = userSettingIdStrictly;
            } else {
                userSettingIdInitially = (String)dataSnapshot.getValue();
            }

            DatabaseReference firebaseDatabaseReferenceForUserSettingId = FirebaseHelper.firebaseDatabaseReferenceForUserSetting(
                    userSettingIdInitially
            );

            final String userSettingId = userSettingIdInitially;

            ValueEventListener valueEventListener = new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        UserSetting userSetting = new UserSetting(dataSnapshot);
                        // Without an add condition the setting applies to everyone, so the user
                        // record is ensured right away.
                        if (userSetting.displayAddCondition == null) {
                            addUser_UserSettingAsUnsetIfDoesntExist(userSetting.key);
                        } else {
                            // One manager per setting id. A later change to the setting reuses the
                            // stored manager, so a new displayAddCondition is not picked up by it.
                            ConditionManager conditionManager = initialDisplayUserSettingConditionManagers.get(userSetting.key);
                            if (conditionManager == null) {
                                conditionManager = new ConditionManager(
                                        userSetting.displayAddCondition,
                                        conditionManagerListener,
                                        null
                                );
                                initialDisplayUserSettingConditionManagers.put(userSetting.key, conditionManager);
                                conditionManager.startEvalualting();
                            }
                        }
                    } catch (Error e) {
                        // Unreadable setting data still ends the check, so the second phase does
                        // not wait on this id.
                        initialDisplayUserSettingIdsFulfilled.add(userSettingId);
                        if (phase == PromptManagerPhase.InitialUser_UserSettingDrivenUserSettingPrompts) {
                            showNextUserSettingPrompt();
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

            // put returns the listener from any earlier call for this id, and that listener is
            // detached before the new one is attached.
            ValueEventListener oldValueEventListener = userSettingValueEventListeners.put(userSettingId, valueEventListener);
            if (oldValueEventListener != null) {
                firebaseDatabaseReferenceForUserSettingId.removeEventListener(oldValueEventListener);
            }
            firebaseDatabaseReferenceForUserSettingId.addValueEventListener(valueEventListener);
        } else if (dataSnapshot.getValue() instanceof Map) {


            // Inline setting data gets the same decision as above, evaluated once; unreadable data
            // here is dropped without marking the id as checked.
            try {

                UserSetting userSetting = new UserSetting(dataSnapshot);

                if (userSetting.displayAddCondition == null) {
                    addUser_UserSettingAsUnsetIfDoesntExist(userSetting.key);
                } else {
                    ConditionManager conditionManager = initialDisplayUserSettingConditionManagers.get(userSetting.key);
                    if (conditionManager == null) {
                        conditionManager = new ConditionManager(
                                userSetting.displayAddCondition,
                                conditionManagerListener,
                                null
                        );
                        initialDisplayUserSettingConditionManagers.put(userSetting.key, conditionManager);
                        conditionManager.startEvalualting();
                    }
                }
            } catch (Error e) {}

        }

    }

    void addUser_UserSettingAsUnsetIfDoesntExist(String userSettingId) {
        // Reads the user's record for this setting once. If none exists, it writes one holding
        // only creation metadata and marks the id both checked and awaiting judgement, so the
        // second phase waits until startTrackingUser_UserSettings processes the new record. If a
        // record exists, the id only counts as checked.
        final DatabaseReference ref = FirebaseHelper.firebaseDatabaseReferenceForUser_UserSettingWithUserIdWithUserSettingId(
                FirebaseHelper.currentUserId(),
                userSettingId
        );
        ValueEventListener valueEventListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (!dataSnapshot.exists()) {
                    HashMap<String, Object> updatedUser_UserSettingFirebaseValues = new HashMap<String, Object>();

                    // Creation time in epoch milliseconds from the device clock.
                    updatedUser_UserSettingFirebaseValues.put("_createdAt", System.currentTimeMillis());
                    updatedUser_UserSettingFirebaseValues.put("_createdBy", FirebaseHelper.currentUserId());

                    // Written under a path made of the record class version followed by _current.
                    ref.child(User_UserSetting.objectClassVersion() + "/" + "_current").setValue(updatedUser_UserSettingFirebaseValues);

                    initialDisplayUserSettingIdsFulfilled.add(userSettingId);
                    initialDisplayUserSettingDrivenUser_UserSettingUserSettingIdsToBeFullfilled.add(userSettingId);

                } else {
                    initialDisplayUserSettingIdsFulfilled.add(userSettingId);
                    if (phase == PromptManagerPhase.InitialUser_UserSettingDrivenUserSettingPrompts) {
                        showNextUserSettingPrompt();
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        ref.addListenerForSingleValueEvent(valueEventListener);
    }

    /**
     * Loads the prompts listed under the display's userSettingPrompts node and keeps them in sync.
     * The first full load registers every child; later additions and changes re-read the display
     * and register the child again; removals take the prompt out of the queue.
     */
    public void startTrackingUserSettingPrompts() {

        ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull final DataSnapshot dataSnapshot, @Nullable String s) {

                // Gated like the user-settings listener, so children that already exist and are
                // reported on attach are not registered twice.
                if (onceValueLoadedInitialyForUserSettingPrompts) {
                    ValueEventListener valueEventListener = new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot appDisplaySnapshot) {

                            try {

                                appDisplay = new App.Display(appDisplaySnapshot);

                                addUserSettingPromptToInitialDisplayUserSettingPromptsFromSnapshot(dataSnapshot);


                            } catch (Error e) {}

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }

                    };
                    FirebaseDatabase.getInstance().getReference()
                            .child(appDisplay.refExtension)
                            .addListenerForSingleValueEvent(valueEventListener);
                }

            }

            @Override
            public void onChildChanged(@NonNull final DataSnapshot dataSnapshot, @Nullable String s) {

                // A changed entry is registered again, which replaces the stored prompt and its
                // condition manager.
                if (onceValueLoadedInitialyForUserSettingPrompts) {
                    ValueEventListener valueEventListener = new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot appDisplaySnapshot) {

                            try {

                                appDisplay = new App.Display(appDisplaySnapshot);

                                addUserSettingPromptToInitialDisplayUserSettingPromptsFromSnapshot(dataSnapshot);


                            } catch (Error e) {}

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }

                    };
                    FirebaseDatabase.getInstance().getReference()
                            .child(appDisplay.refExtension)
                            .addListenerForSingleValueEvent(valueEventListener);
                }

            }

            @Override
            public void onChildRemoved(@NonNull final DataSnapshot dataSnapshot) {
                if (onceValueLoadedInitialyForUserSettingPrompts) {
                    ValueEventListener valueEventListener = new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot appDisplaySnapshot) {
                            try {

                                appDisplay = new App.Display(appDisplaySnapshot);


                                // If the removed prompt is on screen, it is dismissed first;
                                // dismissal clears the current activity but does not finish it.
                                if (currentUserSettingPromptActivity != null && currentUserSettingPromptActivity.userSettingPrompt.key.equals(dataSnapshot.getKey())) {
                                    dismissCurrentUserSettingPromptActivity();
                                }

                                // Removing it from the queue also drops the prompt's condition
                                // manager.
                                deleteUserSettingPromptFromQueue(dataSnapshot.getKey());


                            } catch (Error e) {}
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }

                    };
                    FirebaseDatabase.getInstance().getReference()
                            .child(appDisplay.refExtension)
                            .addListenerForSingleValueEvent(valueEventListener);
                }
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        ValueEventListener valueEventListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Acts on the first full load only.
                if (!onceValueLoadedInitialyForUserSettingPrompts) {
                    for (DataSnapshot aChild : dataSnapshot.getChildren()) {
                        addUserSettingPromptToInitialDisplayUserSettingPromptsFromSnapshot(aChild);
                    }
                    //with no settings either, MainActivity has finished already
                    if (appDisplay.userSettingIds().size() > 0) {
                        showNextUserSettingPrompt();
                    }
                    // Raised only after the first load has registered every child.
                    onceValueLoadedInitialyForUserSettingPrompts = true;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }



        };


        // Uses the same path as userSettingPromptsReference below, which onDestroy uses to detach
        // both listeners.
        FirebaseDatabase.getInstance().getReference()
                .child(appDisplay.refExtension)
                .child("userSettingPrompts")
                .addChildEventListener(childEventListener);
        FirebaseDatabase.getInstance().getReference()
                .child(appDisplay.refExtension)
                .child("userSettingPrompts")
                .addValueEventListener(valueEventListener);
        userSettingPromptsReference = FirebaseDatabase.getInstance().getReference().child(appDisplay.refExtension).child("userSettingPrompts");
        userSettingPromptsChildEventListener = childEventListener;
        userSettingPromptsValueEventListener = valueEventListener;

    }

    /**
     * Registers one prompt entry. A String value is a prompt id whose node is then watched
     * continuously; a Map value is the prompt itself and is handled once. If that prompt is
     * already on screen, its activity is reset with the new data instead; otherwise the prompt
     * replaces any earlier copy in the initial list and the next prompt is reconsidered.
     */
    public void addUserSettingPromptToInitialDisplayUserSettingPromptsFromSnapshot(DataSnapshot dataSnapshot) {

        if (dataSnapshot.getValue() instanceof String) {

            final String userSettingPromptId = (String)dataSnapshot.getValue();

            DatabaseReference firebaseDatabaseReferenceForUserSettingPromptId = FirebaseHelper.firebaseDatabaseReferenceForUserSettingPrompt(
                    userSettingPromptId
            );
            ValueEventListener valueEventListener = new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {

                        UserSettingPrompt userSettingPrompt = new UserSettingPrompt(dataSnapshot);


                        // Compared against the prompt node's key, which is the prompt id.
                        if (currentUserSettingPromptActivity != null && currentUserSettingPromptActivity.userSettingPrompt.key.equals(dataSnapshot.getKey())) {
                            currentUserSettingPromptActivity.reset(userSettingPrompt);
                        } else {
                            addUserSettingPromptToInitialDisplayUserSettingPrompts(userSettingPrompt);
                            showNextUserSettingPrompt();
                        }

                    } catch (Error e) {}
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

            // At most one watcher per prompt id, as with settings.
            ValueEventListener oldValueEventListener = userSettingPromptValueEventListeners.put(userSettingPromptId, valueEventListener);
            if (oldValueEventListener != null) {
                firebaseDatabaseReferenceForUserSettingPromptId.removeEventListener(oldValueEventListener);
            }
            firebaseDatabaseReferenceForUserSettingPromptId.addValueEventListener(valueEventListener);


            } else if ((dataSnapshot != null) && (dataSnapshot.getValue() instanceof Map)) {

                try {

                UserSettingPrompt userSettingPrompt = new UserSettingPrompt(dataSnapshot);

                // TextUtils.equals accepts a null key on either side.
                if (currentUserSettingPromptActivity != null && TextUtils.equals(currentUserSettingPromptActivity.userSettingPrompt.key, userSettingPrompt.key)) {
                    currentUserSettingPromptActivity.reset(userSettingPrompt);
                } else {
                    addUserSettingPromptToInitialDisplayUserSettingPrompts(userSettingPrompt);
                    showNextUserSettingPrompt();
                }


                } catch (Error e) {}

            }
    }

    /**
     * Called by showNextUserSettingPrompt when the first phase ends. The first full load of the
     * user's setting records judges each record and then re-evaluates. After that, each newly
     * added record, such as one written by addUser_UserSettingAsUnsetIfDoesntExist, is judged when
     * it arrives; changes to existing records are not acted on.
     */
    void startTrackingUser_UserSettings() {

        ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                if (onceValueLoadedInitialyForUser_UserSettingUserSettingPrompts) {
                    try {

                        User_UserSetting user_UserSetting = new User_UserSetting(dataSnapshot);
                        addPromptForUser_UserSettingIfThereIsARequiredPrompt(user_UserSetting);

                    } catch (Error e) {}
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        ValueEventListener valueEventListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!onceValueLoadedInitialyForUser_UserSettingUserSettingPrompts) {
                    for (DataSnapshot aChild : dataSnapshot.getChildren()) {
                        // A record that throws an Error while parsing is skipped, and the loop
                        // goes on with the rest.
                        try {
                            User_UserSetting user_UserSetting = new User_UserSetting(aChild);
                            addPromptForUser_UserSettingIfThereIsARequiredPrompt(user_UserSetting);

                        } catch (Error e) {}
                    }
                    // Re-evaluates after every record has been judged or had its setting read
                    // issued; those reads finish later and call it again.
                    showNextUserSettingPrompt();
                    onceValueLoadedInitialyForUser_UserSettingUserSettingPrompts = true;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        DatabaseReference firebaseDatabaseReferenceForUser_UserSettings = FirebaseHelper.firebaseDatabaseReferenceForUser_UserSettings(FirebaseHelper.currentUserId());
        firebaseDatabaseReferenceForUser_UserSettings.addChildEventListener(childEventListener);
        firebaseDatabaseReferenceForUser_UserSettings.addValueEventListener(valueEventListener);
        user_UserSettingsReference = firebaseDatabaseReferenceForUser_UserSettings;
        user_UserSettingsChildEventListener = childEventListener;
        user_UserSettingsValueEventListener = valueEventListener;

    }

    /**
     * Decides whether a user's record needs a prompt. A record explicitly marked invalid is judged
     * with no prompt. Otherwise the setting is read once, and the count of chosen value ids is
     * checked against the setting's type.
     */
    void addPromptForUser_UserSettingIfThereIsARequiredPrompt(final User_UserSetting user_UserSetting) {

        // A null valid counts as valid; only an explicit false skips the check.
        if (user_UserSetting.valid != null && !user_UserSetting.valid) {
            if (phase == PromptManagerPhase.InitialUser_UserSettingDrivenUserSettingPrompts) {
                initialDisplayUserSettingDrivenUser_UserSettingUserSettingIdsFullfilled.add(user_UserSetting.userSettingId);
                showNextUserSettingPrompt();
            }
        } else {

            ValueEventListener valueEventListener = new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {

                        UserSetting userSetting = new UserSetting(dataSnapshot);
                        Boolean should = false;

                        // A select setting needs at least one value, so zero chosen ids means a
                        // prompt is needed.
                        if (userSetting.type.equals("select")) {
                            if (user_UserSetting.userSettingValueIds().size() == 0) {
                                should = true;
                            }
                        } else if (userSetting.type.equals("multi_select")) {
                            // A multi_select setting needs a count within [selectMin, selectMax].
                            // With min 1 and max 3, zero or four ids need a prompt and two do not.
                            // If either bound is missing, or the type is anything else, no prompt
                            // is needed.
                            if ((userSetting.selectMin != null) && (userSetting.selectMax != null)) {
                                if ((user_UserSetting.userSettingValueIds().size() < userSetting.selectMin.intValue()) || (user_UserSetting.userSettingValueIds().size() > userSetting.selectMax.intValue())) {
                                    should = true;
                                }
                            }
                        }

                        if (should) {

                            // Without a validateCondition, the setting's required prompt is queued
                            // at once; otherwise the setting is saved and its condition decides
                            // through the shared listener.
                            if (userSetting.validateCondition == null) {
                                addPromptForUserSetting(userSetting);
                            } else {

                                userSettingsToSaveAround.put(userSetting.key, userSetting);

                                // Reused per setting id, so a repeated record event does not start
                                // a second evaluation.
                                ConditionManager conditionManager = userSettingConditionManagers.get(userSetting.key);
                                if (conditionManager == null) {
                                    conditionManager = new ConditionManager(
                                            userSetting.validateCondition,
                                            conditionManagerListener,
                                            null
                                    );
                                    userSettingConditionManagers.put(userSetting.key, conditionManager);
                                    conditionManager.startEvalualting();
                                }

                            }

                        } else {
                            if (phase == PromptManagerPhase.InitialUser_UserSettingDrivenUserSettingPrompts) {
                                initialDisplayUserSettingDrivenUser_UserSettingUserSettingIdsFullfilled.add(user_UserSetting.userSettingId);
                                showNextUserSettingPrompt();
                            }
                        }


                    } catch (Error e) {
                        // Unreadable setting data judges the record with no prompt.
                        if (phase == PromptManagerPhase.InitialUser_UserSettingDrivenUserSettingPrompts) {
                            initialDisplayUserSettingDrivenUser_UserSettingUserSettingIdsFullfilled.add(user_UserSetting.userSettingId);
                            showNextUserSettingPrompt();
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }

            };

            DatabaseReference firebaseDatabaseReferenceForUserSetting = FirebaseHelper.firebaseDatabaseReferenceForUserSetting(user_UserSetting.userSettingId);
            firebaseDatabaseReferenceForUserSetting.addListenerForSingleValueEvent(valueEventListener);
        }
    }

    /**
     * Fetches the setting's required prompt once and appends it to the queue with its display
     * condition cleared, so nextValidUserSettingPrompt treats it as ready. Once the prompt is
     * read, the id is marked judged in any phase. A setting without a required prompt id, or whose
     * prompt cannot be read, is marked judged only in the second phase.
     */
    void addPromptForUserSetting(final UserSetting userSetting) {
        if (userSetting.userSettingPromptRequiredId() != null) {

            ValueEventListener valueEventListener = new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    try {

                        UserSettingPrompt userSettingPrompt = new UserSettingPrompt(dataSnapshot);
                        initialDisplayUserSettingDrivenUser_UserSettingUserSettingIdsFullfilled.add(userSetting.key);
                        // Clearing displayCondition also means addUserSettingPromptToQueue builds
                        // no condition manager for this prompt.
                        userSettingPrompt.displayCondition = null;
                        addUserSettingPromptToQueue(userSettingPrompt, false);
                        showNextUserSettingPrompt();

                    } catch (Error e) {
                        if (phase == PromptManagerPhase.InitialUser_UserSettingDrivenUserSettingPrompts) {
                            initialDisplayUserSettingDrivenUser_UserSettingUserSettingIdsFullfilled.add(userSetting.key);
                            showNextUserSettingPrompt();
                        }
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

            DatabaseReference firebaseDatabaseReferenceForUserSettingPromptId = FirebaseHelper.firebaseDatabaseReferenceForUserSettingPrompt(
                    userSetting.userSettingPromptRequiredId()
            );
            firebaseDatabaseReferenceForUserSettingPromptId.addListenerForSingleValueEvent(valueEventListener);

        } else {
            if (phase == PromptManagerPhase.InitialUser_UserSettingDrivenUserSettingPrompts) {
                initialDisplayUserSettingDrivenUser_UserSettingUserSettingIdsFullfilled.add(userSetting.key);
                showNextUserSettingPrompt();
            }
        }
    }

    /**
     * Puts a prompt in the queue after removing any entry with the same key, which also drops that
     * key's condition manager. addToFront true inserts at index 0 and false appends. A prompt with
     * a display condition then gets a new manager whose report drives the next
     * showNextUserSettingPrompt; a prompt without one is offered at once.
     */
    public void addUserSettingPromptToQueue(UserSettingPrompt userSettingPrompt, Boolean addToFront) {

        Number lastRemovedIndex = deleteUserSettingPromptFromQueue(userSettingPrompt.key);

        if ((lastRemovedIndex != null) && (addToFront == null)) {
            userSettingPromptsQueue.set(lastRemovedIndex.intValue(), userSettingPrompt);
        } else {
            if (addToFront) {
                userSettingPromptsQueue.add(0, userSettingPrompt);
            } else {
                if (!addToFront) {
                    userSettingPromptsQueue.add(userSettingPrompt);
                }
            }
        }


        // The delete above removed any manager for this key, so the lookup below finds none and a
        // new manager is built and started.
        if (userSettingPrompt.displayCondition != null) {

            ConditionManager conditionManager = userSettingPromptConditionManagers.get(userSettingPrompt.key);

            if (conditionManager == null) {
                conditionManager = new ConditionManager(
                        userSettingPrompt.displayCondition,
                        conditionManagerListener,
                        null
                );

                userSettingPromptConditionManagers.put(userSettingPrompt.key, conditionManager);

                conditionManager.startEvalualting();
            }

        } else {
            showNextUserSettingPrompt();
        }
    }

    /**
     * Stores a prompt for the initial list, replacing any earlier copy along with its condition
     * manager, and starts a manager when the prompt has a display condition. Unlike the queue
     * version, it does not call showNextUserSettingPrompt; its callers do that.
     */
    void addUserSettingPromptToInitialDisplayUserSettingPrompts(UserSettingPrompt userSettingPrompt) {

        // Without this, the old manager would stay in the map and the lookup below would reuse it
        // with the old condition.
        deleteUserSettingPromptFromInitialDisplayUserSettingPrompts(userSettingPrompt.key);

        initialDisplayUserSettingPrompts.put(userSettingPrompt.key, userSettingPrompt);

        if (userSettingPrompt.displayCondition != null) {
            ConditionManager conditionManager = userSettingPromptConditionManagers.get(userSettingPrompt.key);

            if (conditionManager == null) {
                conditionManager = new ConditionManager(
                        userSettingPrompt.displayCondition,
                        conditionManagerListener,
                        null
                );

                userSettingPromptConditionManagers.put(userSettingPrompt.key, conditionManager);

                conditionManager.startEvalualting();
            }
        }

    }





    /**
     * Removes the prompt with this id from the queue and returns the index it had, or null when it
     * is absent; the prompt's condition manager is dropped in either case. If the key occurs
     * twice, the last index is taken. With a queue of [a, b, c], deleting b removes index 1 and
     * returns 1.
     */
    Number deleteUserSettingPromptFromQueue(String userSettingPromptId) {
        Integer removedIndex = null;

        int index = 0;
        Boolean removeIndexFound = false;
        int removeIndex = 0;
        for (UserSettingPrompt aUserSettingPrompt: userSettingPromptsQueue) {

            if (TextUtils.equals(aUserSettingPrompt.key, userSettingPromptId)) {
                removeIndex = index;
                removeIndexFound = true;
            }

            index += 1;
        }

        ConditionManager conditionManager = userSettingPromptConditionManagers.get(userSettingPromptId);
        if (conditionManager != null) {
            // The manager's listener field is cleared and it leaves the map; the shared listener
            // acts only on managers it finds in its maps, so any later report from this one finds
            // no key.
            conditionManager.listener = null;
            userSettingPromptConditionManagers.remove(userSettingPromptId);
        }

        if (removeIndexFound) {
            userSettingPromptsQueue.remove(removeIndex);
            removedIndex = removeIndex;
        }

        return removedIndex;
    }

    /**
     * Forgets an initial-list prompt and drops its condition manager. An unknown id does nothing,
     * so a manager registered for a queued prompt with the same key is kept.
     */
    void deleteUserSettingPromptFromInitialDisplayUserSettingPrompts(String userSettingPromptId) {
        UserSettingPrompt userSettingPrompt = initialDisplayUserSettingPrompts.get(userSettingPromptId);
        if (userSettingPrompt != null) {

            ConditionManager conditionManager = userSettingPromptConditionManagers.get(userSettingPromptId);
            if (conditionManager != null) {
                conditionManager.listener = null;
                userSettingPromptConditionManagers.remove(userSettingPromptId);
            }

            initialDisplayUserSettingPrompts.remove(userSettingPromptId);
        }

    }

    /**
     * Central step: picks the next ready prompt and launches it if the screen is free, or, when
     * nothing is ready or pending, moves to the next phase.
     */
    void showNextUserSettingPrompt() {

        Boolean needToWait = false;

        Tuple<UserSettingPrompt, Boolean> nextValidUserSettingPromptResponse = nextValidUserSettingPrompt();
        UserSettingPrompt userSettingPrompt = nextValidUserSettingPromptResponse.x;
        needToWait = nextValidUserSettingPromptResponse.y;

        if (needToWait) {

        }

        // The first phase waits only on what nextValidUserSettingPrompt reports.
        if (phase == PromptManagerPhase.InitialDisplayUserSettingPrompts) {

        } else if (phase == PromptManagerPhase.InitialUser_UserSettingDrivenUserSettingPrompts) {
            // The second phase also waits until the initial setting pass has run, every setting
            // listed on appDisplay has been checked, and every newly created user record has been
            // judged. With settings [s1, s2] and only s1 checked, it keeps waiting until the check
            // for s2 ends and calls this again.
            if (!userSettingsWereInitiallyChecked) {
                needToWait = true;
            }
            for (String userSettingId: appDisplay.userSettingIds()) {
                if (!initialDisplayUserSettingIdsFulfilled.contains(userSettingId)) {
                    needToWait = true;
                }
            }
            for (String userSettingId: initialDisplayUserSettingDrivenUser_UserSettingUserSettingIdsToBeFullfilled) {
                if (!initialDisplayUserSettingDrivenUser_UserSettingUserSettingIdsFullfilled.contains(userSettingId)) {
                    needToWait = true;
                }
            }
        } else if (phase == PromptManagerPhase.PostListening) {

        }


        if (userSettingPrompt != null) {
            // Launches only when no prompt activity is current and every launched activity has
            // reported in.
            if ((currentUserSettingPromptActivity == null) && (userSettingPromptActivitiesCalledFor == userSettingPromptActivitiesLoaded)) {
                Intent myIntent;
                if (currentUserSettingPromptActivity != null) {
                    myIntent = new Intent(currentUserSettingPromptActivity, UserSettingPromptActivity.class);
                } else {
                    // Starting an activity from a non-activity context needs
                    // FLAG_ACTIVITY_NEW_TASK, which is added below.
                    myIntent = new Intent(EventCastApplication.getContext(), UserSettingPromptActivity.class);
                }
                // The prompt stays in the queue here; it leaves on dismissal or back, and the
                // counters stop it from being launched twice.
                myIntent.putExtra("userSettingPrompt", userSettingPrompt);
                // Counted before the launch, so a call that arrives before activityLoaded sees
                // unequal counters and launches nothing.
                userSettingPromptActivitiesCalledFor += 1;


                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                EventCastApplication.getContext().startActivity(myIntent);
            }
        } else {
            // Nothing is ready and nothing is pending, so the phase advances, but only once the
            // screen is free.
            if (!needToWait) {
                if ((currentUserSettingPromptActivity == null) && (userSettingPromptActivitiesCalledFor == userSettingPromptActivitiesLoaded)) {
                    Log.d("Robin", "ZELDA 1.5");
                    if (phase == PromptManagerPhase.InitialDisplayUserSettingPrompts) {
                        Log.d("Robin", "ZELDA 1.75");
                        // The phase is set before tracking starts, because the tracker's callbacks
                        // check for the second phase.
                        phase = PromptManagerPhase.InitialUser_UserSettingDrivenUserSettingPrompts;
                        startTrackingUser_UserSettings();
                    } else if (phase == PromptManagerPhase.InitialUser_UserSettingDrivenUserSettingPrompts) {
                        phase = PromptManagerPhase.PostListening;
                        Log.d("Robin", "ZELDA 2");
                        // Finishes every stacked prompt activity, then notifies the listener; the
                        // listener is notified whether or not any activity existed.
                        if (userSettingPromptActivities.size() > 0) {
                            Log.d("Robin", "ZELDA 3");
                            for (UserSettingPromptActivity userSettingPromptActivity: userSettingPromptActivities) {
                                userSettingPromptActivity.finish();
                            }
                            // Removing the list from itself empties it.
                            userSettingPromptActivities.removeAll(userSettingPromptActivities);

                            if (promptManagerListener != null) {
                                promptManagerListener.promptManagerDidFinishInitial(this);
                            }
                        } else {
                            Log.d("Robin", "ZELDA 4");
                            if (promptManagerListener != null) {
                                Log.d("Robin", "ZELDA 5");
                                promptManagerListener.promptManagerDidFinishInitial(this);
                            }
                        }
                    } else if (phase == PromptManagerPhase.PostListening) {
                        // In PostListening, any remaining activities are finished once nothing
                        // more is pending.
                        for (UserSettingPromptActivity userSettingPromptActivity: userSettingPromptActivities) {
                            userSettingPromptActivity.finish();
                        }
                        userSettingPromptActivities.removeAll(userSettingPromptActivities);
                    }

                }
            }
        }
    }

    /**
     * Returns the prompt to show next, or null with a wait flag. The queue is scanned first, in
     * order: a prompt with no condition or with a passing manager is returned, an undecided
     * manager (passes null) stops the scan with wait true, and failing or missing managers are
     * skipped. Then the display's prompt ids are scanned in order the same way, skipping fulfilled
     * ids and waiting on prompts not fetched yet. If nothing matches, the result is null with no
     * wait.
     */
    Tuple<UserSettingPrompt, Boolean> nextValidUserSettingPrompt() { // the Boolean tells whether the prompt manager needs to wait
        ConditionManager conditionManager;

        for (UserSettingPrompt aUserSettingPrompt: userSettingPromptsQueue) {

            if (aUserSettingPrompt.displayCondition == null) {
                return new Tuple<UserSettingPrompt, Boolean>(aUserSettingPrompt, false);
            } else {

                conditionManager = userSettingPromptConditionManagers.get(aUserSettingPrompt.key);

                if (conditionManager == null) {

                } else if (conditionManager.passes == null) {
                    return new Tuple<UserSettingPrompt, Boolean>(null, true);
                } else if (conditionManager.passes) {
                    if (conditionManager.passes) {
                        return new Tuple<UserSettingPrompt, Boolean>(aUserSettingPrompt, false);
                    }
                }

            }
        }

        // For example, with an empty queue, ids [p1, p2], p1 fulfilled, and p2 fetched with a
        // manager whose passes is null, the result is (null, true).
        for (String userSettingPromptId: appDisplay.userSettingPromptIds()) {

            UserSettingPrompt userSettingPrompt = null;
            // A linear search by key; the map is keyed by the same id, so it finds the entry a get
            // would.
            for (UserSettingPrompt aUserSettingPrompt: initialDisplayUserSettingPrompts.values()) {
                if (aUserSettingPrompt.key.equals(userSettingPromptId)) {
                    userSettingPrompt = aUserSettingPrompt;
                }
            }

            if (!initialDisplayUserSettingPromptIdsFulfilled.contains(userSettingPromptId)) {
                if (userSettingPrompt == null) {
                    return new Tuple<UserSettingPrompt, Boolean>(null, true);
                } else if (userSettingPrompt.displayCondition == null) {
                    return new Tuple<UserSettingPrompt, Boolean>(userSettingPrompt, false);
                } else {

                    conditionManager = userSettingPromptConditionManagers.get(userSettingPrompt.key);

                    if (conditionManager != null) {

                        if (conditionManager.passes == null) {
                            return new Tuple<UserSettingPrompt, Boolean>(null, true);
                        } else if (conditionManager.passes) {
                            if (conditionManager.passes) {
                                return new Tuple<UserSettingPrompt, Boolean>(userSettingPrompt, false);
                            }
                        }
                    }
                }
            }
        }

        return new Tuple<UserSettingPrompt, Boolean>(null, false);

    }

    /**
     * Called while an activity is current. In the first phase the prompt is marked fulfilled so
     * the initial list moves on. If the prompt was in the queue, it is removed and remembered as
     * shown, so a later passing condition can bring it back. The activity itself is not finished
     * here; the stack is finished at a phase change.
     */
    void dismissCurrentUserSettingPromptActivity() {

        if (phase == PromptManagerPhase.InitialDisplayUserSettingPrompts) {
            initialDisplayUserSettingPromptIdsFulfilled.add(currentUserSettingPromptActivity.userSettingPrompt.key);
        }

        int index = 0;
        Boolean removeIndexFound = false;
        int removeIndex = 0;
        for (UserSettingPrompt anUserSettingPrompt: userSettingPromptsQueue) {

            if (anUserSettingPrompt.key.equals(currentUserSettingPromptActivity.userSettingPrompt.key)) {
                removeIndex = index;
                removeIndexFound = true;
            }

            index += 1;
        }

        if (removeIndexFound) {

            userSettingPromptsQueue.remove(removeIndex);
            userSettingPromptsShown.put(currentUserSettingPromptActivity.userSettingPrompt.key, currentUserSettingPromptActivity.userSettingPrompt);
        }

        this.currentUserSettingPromptActivity = null;

        // With the current activity cleared, this call may launch the next prompt or advance the
        // phase.
        showNextUserSettingPrompt();
    }

    /**
     * Handles back from a prompt activity: drops its prompt from the queue without remembering it
     * as shown, pops the last activity from the stack, and makes the one beneath it current. The
     * stack must not be empty, and the entry popped is the last one, not the argument.
     */
    void userSettingPromptActivitySelectedBack(UserSettingPromptActivity userSettingPromptActivity) {

        int index = 0;
        Boolean removeIndexFound = false;
        int removeIndex = 0;
        for (UserSettingPrompt anUserSettingPrompt: userSettingPromptsQueue) {

            if (anUserSettingPrompt.key.equals(userSettingPromptActivity.userSettingPrompt.key)) {
                removeIndex = index;
                removeIndexFound = true;
            }

            index += 1;
        }

        if (removeIndexFound) {
            userSettingPromptsQueue.remove(removeIndex);
        }

        userSettingPromptActivities.remove(userSettingPromptActivities.size() - 1);
        // With an earlier activity current again, the call below launches nothing; with none left,
        // it may launch a prompt or advance the phase.
        if (userSettingPromptActivities.size() > 0) {
            currentUserSettingPromptActivity = userSettingPromptActivities.get(userSettingPromptActivities.size() - 1);
        } else {
            currentUserSettingPromptActivity = null;
        }
        showNextUserSettingPrompt();

    }


}
