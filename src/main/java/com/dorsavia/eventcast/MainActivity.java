/*
 * Launches the app by making sure a signed-in Firebase user exists, creating an anonymous one if
 * needed, and then building the root tab-bar fragment from the app's display. Loading runs
 * onCreate → startApp → one read of the app node → start and bind PromptManager → on its initial
 * finish, one read of the user's settings → AppDisplayManager → setRootViewFragment. appId and
 * timeZone are public statics. timeZone is written both by a live listener and by the app load. A
 * notification id that arrives as a launch extra or by the in-app broadcast opens
 * NotificationDetailActivity once that notification has loaded.
 */
package com.dorsavia.eventcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dorsavia.eventcast.controllers.vcs.AppDisplayTabBarFragment;
import com.dorsavia.eventcast.controllers.vcs.details.NotificationDetailActivity;
import com.dorsavia.eventcast.helpers.AppHelper;
import com.dorsavia.eventcast.helpers.LocalCloudFunctionsHelper;
import com.dorsavia.eventcast.helpers.managers.LocalNotificationsManager;
import com.dorsavia.eventcast.helpers.managers.display_managers.AppDisplayManager;
import com.dorsavia.eventcast.helpers.managers.display_managers.DisplayManager;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.FirebaseObjectsHolder;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.FirebaseQueryTracker;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.RelevantFirebaseObjectsHelper;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Notification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

 public class MainActivity extends FragmentActivity  {

    /**
     * Read from R.string.app_id in onCreate; startApp does nothing while it is null. Being static,
     * it outlives this activity instance.
     */
    public static String appId = null;
    /**
     * Written by the live time-zone listener and by the one-time app load in startApp; whichever
     * callback runs last sets the value.
     */
    public static String timeZone = null;
    /**
     * Assigned only in onServiceConnected, so it stays null until the PromptManager binding
     * completes.
     */
    public PromptManager promptManager = null;
    /**
     * Callbacks handed to AppDisplayManager; two of them replace the root fragment with the first
     * child manager's tab bar.
     */
    DisplayManager.DisplayManagerListener displayManagerListener;
    AppDisplayManager appDisplayManager = null;

    //local variables
    PromptManager.PromptManagerListener promptManagerListener;
    private ServiceConnection promptManagerConnection;
    /**
     * Set true on connect and false on disconnect; onDestroy decides whether to unbind from
     * promptManagerConnection, not from this flag.
     */
    Boolean promptManagerBound = false;
    /**
     * Assigned in startApp together with timeZoneValueEventListener, so onDestroy's null check on
     * the listener also guards this reference.
     */
    DatabaseReference timeZoneReference;
    ValueEventListener timeZoneValueEventListener;


    /**
     * Registered in onCreate for the action "INTENT_FILTER" and unregistered in onDestroy, so it
     * hears broadcasts only while this activity exists.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("NOTIFICATION", "INTO THE ACTIVITY: " + intent.getStringExtra("notificationId"));
            //reconnect to it and show it
            showNotificationViewForId(intent.getStringExtra("notificationId"));
        }
    };



    /**
     * Loads one notification by id and shows its detail screen. A single tracker for the
     * Notification class keyed by the id goes to RelevantFirebaseObjectsHelper, and the detail
     * activity starts from the initial-load callback, so it appears only after the data arrives.
     * Holders added after the initial load are ignored.
     */
    void showNotificationViewForId(String theNotificationId) {


        ArrayList<FirebaseQueryTracker> notificationQueryTrackers = new ArrayList<FirebaseQueryTracker>();

        FirebaseQueryTracker notificationQueryTracker = new FirebaseQueryTracker(Notification.class, Notification.class, theNotificationId);
        notificationQueryTrackers.add(notificationQueryTracker);
        new RelevantFirebaseObjectsHelper(notificationQueryTrackers, new RelevantFirebaseObjectsHelper.RelevantFirebaseObjectsHelperListener(){

            @Override
            public void relevantFirebaseObjectsHelperDidFinishInitialLoad(final ArrayList<FirebaseObjectsHolder> firebaseObjectsHolders, final RelevantFirebaseObjectsHelper sender) {
                //when initial loading is complete, we want to show the notification view

                //only grab the Firebase Objects we want
                FirebaseObjectsHolder notificationFirebaseObjectsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(Notification.class, firebaseObjectsHolders);

                // With no Notification holder nothing is shown. Each Notification object in the
                // holder starts its own detail activity and is passed whole as the "notification"
                // extra.
                if (notificationFirebaseObjectsHolder != null) {
                    for (Object theFirebaseObject : notificationFirebaseObjectsHolder.allObjects()) {

                        if (theFirebaseObject instanceof Notification) {

                            //show right away
                            Notification notification = (Notification) theFirebaseObject;
                            Intent myIntent = new Intent(MainActivity.this, NotificationDetailActivity.class);
                            myIntent.putExtra("notification", notification);
                            MainActivity.this.startActivity(myIntent);
                        }
                    }
                }
            }

            @Override
            public void relevantFirebaseObjectsHelperDidAddFirebaseObjectsHolderAfterInitialLoad(FirebaseObjectsHolder firebaseObjectsHolder, RelevantFirebaseObjectsHelper sender) {
            }
        }, true);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is removed first. The time-zone listener and the
        // service binding exist only if startApp got far enough, which is why they are
        // null-checked. A destroy before the app load reaches bindService skips unbinding.
        unregisterReceiver(myReceiver);
        if (timeZoneValueEventListener != null) {
            timeZoneReference.removeEventListener(timeZoneValueEventListener);
        }
        if (promptManagerConnection != null) {
            unbindService(promptManagerConnection);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the extras are handled, so broadcasts are heard from creation on.
        registerReceiver(myReceiver, new IntentFilter("INTENT_FILTER"));

        Bundle extras = this.getIntent().getExtras();
        if (extras!=null) {
            // Every extra is logged, but only a "notificationId" key shows a notification. This
            // runs before sign-in and before startApp.
            for (String key : this.getIntent().getExtras().keySet())
            {
                Object value = this.getIntent().getExtras().get(key);
                Log.d("EXTRAS", "Key: " + key + " Value: " + value);

                if (key.equals("notificationId")) {
                    showNotificationViewForId((String) value);
                }
            }
        }

        Log.d("DECONSTRUCTION", "1");
        // Must be set before startApp runs, because startApp returns early while appId is null.
        appId = getResources().getString(R.string.app_id);
        setContentView(R.layout.activity_main);

        //set initial progress bar color before layout is put in place
        ProgressBar progBar = (ProgressBar)findViewById(R.id.progress_loader);
        // The spinner is indeterminate and tinted white with MULTIPLY blending; the null check
        // lets the layout omit it.
        if (progBar != null) {
            progBar.setVisibility(View.VISIBLE);
            progBar.setIndeterminate(true);
            progBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
        }


        displayManagerListener = new DisplayManager.DisplayManagerListener() {
            // Left empty, so reload requests and broken-manager reports have no effect here.
            public void childDisplayManagerRequiresParentManifestToReload(DisplayManager theDisplayManager) {

            }

            public void childDisplayManagerWasBroken(DisplayManager theDisplayManager, String theReason) {
            }

            public void childDisplayManagerConditionPassingChanged(DisplayManager theDisplayManager, Boolean isConditionPassing) {
                // Only a passing condition swaps the fragment; false leaves the current fragment
                // in place.
                if (isConditionPassing) {

                    // Takes the first key in the children map's iteration order, so at least one
                    // child manager is required. Its manifest must be an AppDisplayTabBarFragment,
                    // or the cast fails.
                    final AppDisplayTabBarFragment fragment = (AppDisplayTabBarFragment)theDisplayManager.childrenDisplayManagers.get(theDisplayManager.childrenDisplayManagers.keySet().toArray()[0]).getManifest();
                    setRootViewFragment(fragment);
                }
            }
            // Sets the root fragment whatever the success flag says, using the same first-child
            // rule.
            public void childDisplayManagerLoaded(DisplayManager theDisplayManager, Boolean success) {
                Log.d("OVERALL SPEED", "childDisplayManagerLoaded in Main Activity");
                Log.d("OVERALL SPEED", "childDisplayManagerLoaded in Main Activity" + theDisplayManager);

                final AppDisplayTabBarFragment fragment = (AppDisplayTabBarFragment)theDisplayManager.childrenDisplayManagers.get(theDisplayManager.childrenDisplayManagers.keySet().toArray()[0]).getManifest();
                setRootViewFragment(fragment);
            }
        };
        //checking if we are signed in:
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            // With no current user an anonymous account is created first. startApp and token
            // registration wait for it, because startApp writes under the current user id.
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // If sign in fails, display a message to the user.
                            if (!task.isSuccessful()) {
                                // On failure startApp is never called, so only the toast appears
                                // and the display is not loaded.
                                Toast.makeText(MainActivity.this, "Authentication failed. Please make sure you are connected to the internet.",
                                        Toast.LENGTH_SHORT).show();
                            } else {

                                startApp();
                                // now that we are signed in, register the FCM token
                                String fcmToken = FirebaseInstanceId.getInstance().getToken();
                                // getToken can return null before a token exists. In that case
                                // registration is left to
                                // MyFirebaseInstanceIDService.onTokenRefresh, which sends the
                                // token once a user is signed in.
                                if (fcmToken!=null) {
                                    MyFirebaseInstanceIDService.sendRegistrationToServer(fcmToken);
                                }

                            }

                        }
                    });
        } else {
            // An already signed-in user skips both sign-in and token registration here.
            startApp();
        }

    }

    /**
     * Replaces whatever is in R.id.mainframe and tags the fragment with its class name.
     * commitAllowingStateLoss lets the swap run even after the activity state was saved, at the
     * cost that the change may not survive a state restore.
     */
    public void setRootViewFragment(final AppDisplayTabBarFragment fragment) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.mainframe,
                            fragment,
                            fragment.getClass().getName())
                    .commitAllowingStateLoss();
    }


    /**
     * Runs only once a user exists. It sets up singletons, records the user under the app and
     * attaches a live time-zone listener. It then starts a one-time read of the app node, whose
     * callback drives the rest of the load.
     */
    public void startApp() {
        if (appId != null) {
            // Called for their side effect; the returned instances are discarded.
            LocalNotificationsManager.getInstance();
            LocalCloudFunctionsHelper.getInstance();
        } else {
            return;
        }

        Log.d("DECONSTRUCTION", "2");

        // Records the user under the app by storing the user's own id as the value.
        if (FirebaseHelper.currentUserId() != null) {
            final DatabaseReference currentUserReference = FirebaseHelper.firebaseDatabaseReferenceForApp_User(appId, FirebaseHelper.currentUserId());
            currentUserReference.setValue(FirebaseHelper.currentUserId());
        }

        //set the timezone for calendar objects

        timeZoneReference = FirebaseHelper.firebaseDatabaseReferenceForApp(appId).child("_v1_0").child("_current").child("timeZone");
        // Live listener on the app's _v1_0/_current/timeZone path that keeps firing until
        // onDestroy removes it. Null values are ignored, so a deleted field leaves the last zone
        // in place.
        timeZoneValueEventListener = timeZoneReference.addValueEventListener(new ValueEventListener(){

            @Override
            public void onDataChange(DataSnapshot timeZoneIdDataSnapshot) {
                if (timeZoneIdDataSnapshot.getValue() != null) {

                    Log.d("Timezone", "new:"+timeZoneIdDataSnapshot.getValue());

                    timeZone = timeZoneIdDataSnapshot.getValue().toString();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        // Handles the single read of the app node. Any Error (not Exception) raised while parsing
        // or setting up lands in the inner catch; the outer catch only guards the recovery code.
        ValueEventListener appValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot appDataSnapshot) {

                try {
                    Log.d("DECONSTRUCTIONDDD", "3");
                    try {
                        // Parsing comes first, so if App construction throws an Error none of the
                        // settings below are applied.
                        App app = new App(appDataSnapshot);
                        Log.d("DECONSTRUCTIONDDD", "4.5");
                        // Overwrites any value the live time-zone listener has already set.
                        timeZone = app.timeZone;
                        Log.d("DECONSTRUCTION", "4.6");
                        // keepSynced(false) is applied to the app node, to each program's events
                        // query and, when there is an organization, to six organization queries.
                        // None of them are then held in sync in the local cache.
                        FirebaseHelper.firebaseDatabaseReferenceForApp(appId).keepSynced(false);
                        Log.d("DECONSTRUCTION", "4.7");

                            for (String programId : app.programIds()) {
                                Log.d("DECONSTRUCTION", "5");
                                FirebaseHelper.firebaseDatabaseQueryForEventsWithProgramId(programId).keepSynced(false);
                            }

                        Log.d("DECONSTRUCTION", "4.8");

                        String organizationId = app.organizationId();
                        // Program and organization ids are published on the AppHelper singleton;
                        // organizationId may be null.
                        AppHelper.getInstance().programIds = app.programIds();
                        AppHelper.getInstance().organizationId = app.organizationId();
                        if (organizationId != null)
                        {
                            FirebaseHelper.firebaseDatabaseQueryForGamesWithOrganizationId(organizationId).keepSynced(false);
                            FirebaseHelper.firebaseDatabaseQueryForPeopleWithOrganizationId(organizationId).keepSynced(false);
                            FirebaseHelper.firebaseDatabaseQueryForPerformersWithOrganizationId(organizationId).keepSynced(false);
                            FirebaseHelper.firebaseDatabaseQueryForResourcesWithOrganizationId(organizationId).keepSynced(false);
                            FirebaseHelper.firebaseDatabaseQueryForSpeakersWithOrganizationId(organizationId).keepSynced(false);
                            FirebaseHelper.firebaseDatabaseQueryForToDosWithOrganizationId(organizationId).keepSynced(false);
                        }


                        //without a display there is nothing to show
                        if (app.display == null)
                        {
                            // Returns before the PromptManager is started or bound, so this path
                            // sets no root fragment.
                            return;
                        }

                        Intent promptManagerIntent = new Intent(MainActivity.this, PromptManager.class);
                        // The display is handed over through this static field, not the intent,
                        // and is assigned before startService and bindService.
                        PromptManager.appDisplay = app.display;

                        // An Error thrown by startService is swallowed, and binding is still
                        // attempted below.
                        try
                        {
                            //once we load stuff in the app, start the prompt manager
                            MainActivity.this.startService(promptManagerIntent);
                        }
                        catch (Error e)
                        {
                        }


                            // Runs once the PromptManager reports its initial work done. It reads
                            // the user's settings once and builds the AppDisplayManager from them.
                            promptManagerListener = new PromptManager.PromptManagerListener() {
                                @Override
                                public void promptManagerDidFinishInitial(PromptManager promptManager) {

                                    Log.d("OVERALL SPEED", "promptManagerDidFinishInitial in Main Activity");
                                    DatabaseReference theUser_UserSettings = FirebaseHelper.firebaseDatabaseReferenceForUser_UserSettings(FirebaseHelper.currentUserId());
                                    theUser_UserSettings.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot user_UserSettingsDataSnapshot) {
                                            Log.d("ZEEEEE", "1");
                                            ArrayList<User_UserSetting> allUserUserSettings = new ArrayList<User_UserSetting>();


                                            final Iterator it = user_UserSettingsDataSnapshot.getChildren().iterator();
                                            while (it.hasNext()) {
                                                DataSnapshot child = (DataSnapshot) it.next();
                                                // Only map-valued children are parsed, and a child
                                                // whose parse throws an Error is dropped without
                                                // stopping the loop. With no children the list stays
                                                // empty and the manager is still built.
                                                if (child.getValue() instanceof Map<?, ?>) {
                                                    try {
                                                        User_UserSetting user_UserSetting = new User_UserSetting(child);
                                                        allUserUserSettings.add(user_UserSetting);
                                                    } catch (Error e) {
                                                        //skip settings that can't be parsed
                                                    }
                                                }
                                            }


                                            Log.d("OVERALL SPEED", "promptManagerDidFinishInitial in Main Activity");

                                            // Replaces any earlier manager in the field, and its
                                            // callbacks go to displayManagerListener.
                                            appDisplayManager = new AppDisplayManager(app.display, displayManagerListener, allUserUserSettings);
                                            // If conditions are already loaded, the first child's
                                            // tab bar is shown here. Otherwise the
                                            // displayManagerListener callbacks are the remaining
                                            // way a root fragment gets set.
                                            if (appDisplayManager.conditionsLoaded()) {
                                                final AppDisplayTabBarFragment fragment = (AppDisplayTabBarFragment)appDisplayManager.childrenDisplayManagers.get(appDisplayManager.childrenDisplayManagers.keySet().toArray()[0]).getManifest();

                                                // Posting defers the fragment transaction to a later
                                                // pass of the current thread's looper instead of
                                                // running it inside the database callback.
                                                new Handler().post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        setRootViewFragment(fragment);
                                                    }

                                                });
                                            }

                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            // A cancelled read leaves the display unbuilt; only a
                                            // log line is written.
                                            Log.d("ZEEEEE", "2");

                                        }
                                    });
                                }


                            };
                            // In the binding callbacks, the listener is installed before tracking
                            // starts, so a finish raised during tracking reaches it.
                            promptManagerConnection = new ServiceConnection() {
                                @Override
                                public void onServiceConnected(ComponentName className,
                                                               IBinder service) {
                                    // We've bound to the PromptManager, cast the IBinder and get its instance
                                    PromptManager.PromptManagerBinder binder = (PromptManager.PromptManagerBinder) service;
                                    promptManager = binder.getService();
                                    promptManagerBound = true;
                                    promptManager.setPromptManagerListener(promptManagerListener);
                                    Log.d("DECONSTRUCTION", "4");
                                    promptManager.startTrackingInitialDisplayUserSettings();
                                    promptManager.startTrackingUserSettingPrompts();

                                    //with no prompts or settings to track, finish right away
                                    if (app.display.userSettingPromptIds().size() == 0 && app.display.userSettingIds().size() == 0)
                                    {
                                        // With neither prompts nor settings to track, the finish
                                        // callback is invoked directly.
                                        promptManagerListener.promptManagerDidFinishInitial(promptManager);
                                    }
                                }

                                public void onServiceDisconnected(ComponentName className) {
                                    // Only the flag is cleared; promptManager keeps its last
                                    // reference.
                                    promptManagerBound = false;
                                }
                            };


                            // Bind to the PromptManager
                            MainActivity.this.bindService(promptManagerIntent, promptManagerConnection, Context.BIND_AUTO_CREATE);
                    } catch (Error e)
                    {
                        // On error we want to try to recover

                        Log.d("DECONSTRUCTIONDDD", "3.5:" + e);

                        // Recovery only attaches a continuing listener on the app node that logs
                        // when data changes. It does not re-run this load or rebuild the display.
                        DatabaseReference appRef = FirebaseHelper.firebaseDatabaseReferenceForApp(appId);
                        appRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Log.d("DECONSTRUCTIONDDD", "3.75: recovered with some new data?");
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                    }
                }
                catch (Error e)
                {
                    // The outer catch returns silently when the recovery code throws an Error.
                    return;

                }

            }

            // A cancelled app read is ignored, which leaves the screen at its initial layout.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

         // One-time read, so later changes to the app node do not reload the display.
         DatabaseReference appReference = FirebaseHelper.firebaseDatabaseReferenceForApp(appId);
         appReference.addListenerForSingleValueEvent(appValueEventListener);

          }




    }
