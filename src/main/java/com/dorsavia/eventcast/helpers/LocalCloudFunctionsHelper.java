/*
 * Watches the signed-in user's User_UserSetting rows and loads each row's UserSetting once; when
 * that setting has an invalidateCondition, a ConditionManager evaluates it, and a passing report
 * writes valid: false into that row. The child listener and the asynchronous loads share
 * invalidateConditionManagers. A key with a null value reserves a row while its setting loads, and
 * removing the key makes a pending load stop and stops a running manager. Tracking is set up only
 * once, when the eagerly built singleton is constructed; if no user is signed in at that moment,
 * nothing is tracked.
 */
package com.dorsavia.eventcast.helpers;

import android.util.Log;

import com.dorsavia.eventcast.FirebaseHelper;
import com.dorsavia.eventcast.helpers.managers.ConditionManager;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSetting;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

/**
 * Client-side stand-in for a cloud function: for each of the signed-in user's User_UserSettings it watches
 * the UserSetting's invalidateCondition and, once it passes, marks that User_UserSetting as valid: false.
 */
public class LocalCloudFunctionsHelper {
    /**
     * Built when the class is initialised, so the first use of the class, such as getInstance,
     * registers the Firebase listeners.
     */
    private static LocalCloudFunctionsHelper localCloudFunctionsHelper = new LocalCloudFunctionsHelper();

    public static LocalCloudFunctionsHelper getInstance() {
        return localCloudFunctionsHelper;
    }

    // userSettingId -> manager of its invalidateCondition. A key with a null value is a row whose setting is still loading.
    private final HashMap<String, ConditionManager> invalidateConditionManagers = new HashMap<String, ConditionManager>();

    private LocalCloudFunctionsHelper() {
        startTrackingUser_UserSettings();
    }

    /**
     * The user id is read once and captured by the listeners, so every later invalidation is
     * written under that id even if the signed-in user changes.
     */
    private void startTrackingUser_UserSettings() {
        final String userId = FirebaseHelper.currentUserId();
        if (userId == null) {
            Log.d("LocalCloudFunctions", "No user, not tracking User_UserSettings");
            return;
        }
        FirebaseHelper.firebaseDatabaseReferenceForUser_UserSettings(userId).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                String userSettingId = dataSnapshot.getKey();
                // The containsKey check stops a row from being tracked twice if onChildAdded fires
                // again for the same key. The null placeholder marks the row as pending before the
                // asynchronous load starts.
                if (userSettingId != null && !invalidateConditionManagers.containsKey(userSettingId)) {
                    invalidateConditionManagers.put(userSettingId, null);
                    trackInvalidateCondition(userId, userSettingId);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Removing the key also cancels a load still in flight, because
                // trackInvalidateCondition checks containsKey when its data arrives. A manager
                // that is already running is stopped with deinit.
                ConditionManager conditionManager = invalidateConditionManagers.remove(dataSnapshot.getKey());
                if (conditionManager != null) {
                    conditionManager.deinit();
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void trackInvalidateCondition(final String userId, final String userSettingId) {
        // Reads the setting a single time, so later edits to its invalidateCondition do not affect
        // a row that is already tracked.
        FirebaseHelper.firebaseDatabaseReferenceForUserSetting(userSettingId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                UserSetting userSetting;
                // If UserSetting cannot parse the snapshot it throws an Error. The row then keeps
                // its null placeholder and is never evaluated, since a repeated onChildAdded sees
                // the key already present.
                try {
                    userSetting = new UserSetting(dataSnapshot);
                } catch (Error e) {
                    return;
                }
                // skip settings without a condition, and rows removed (or already tracked) meanwhile
                if (userSetting.invalidateCondition == null || !invalidateConditionManagers.containsKey(userSettingId)
                        || invalidateConditionManagers.get(userSettingId) != null) {
                    return;
                }
                ConditionManager conditionManager = new ConditionManager(userSetting.invalidateCondition, new ConditionManager.ConditionManagerListener() {
                    @Override
                    public void conditionManagerDidReportPassing(Boolean passes, ConditionManager sender) {
                        // passes may be null, and that is ignored. The identity check drops
                        // reports from a manager that is no longer the one stored for this id, for
                        // example one whose row was removed and added again.
                        if (passes != null && passes && invalidateConditionManagers.get(userSettingId) == sender) {
                            invalidateUser_UserSetting(userId, userSettingId);
                        }
                    }
                }, null);
                // Stored before startEvalualting, so a report that arrives synchronously during
                // the start already passes the identity check in the listener.
                invalidateConditionManagers.put(userSettingId, conditionManager);
                conditionManager.startEvalualting();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void invalidateUser_UserSetting(String userId, String userSettingId) {
        Log.d("LocalCloudFunctions", "invalidateCondition passed, invalidating User_UserSetting " + userSettingId);
        // updateChildren changes only the valid field and leaves the row's other children as they
        // are; the row's path is extended by its objectClassVersion node and then _current.
        HashMap<String, Object> valuesForKeys = new HashMap<String, Object>();
        valuesForKeys.put("valid", false);
        FirebaseHelper.firebaseDatabaseReferenceForUser_UserSettingWithUserIdWithUserSettingId(userId, userSettingId)
                .child(User_UserSetting.objectClassVersion()).child("_current").updateChildren(valuesForKeys);
    }
}
