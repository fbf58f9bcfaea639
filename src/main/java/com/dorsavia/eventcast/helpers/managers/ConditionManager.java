/*
 * Decides whether one Condition holds for the user and tells a listener each time that verdict
 * changes. The constructor turns each sub-condition path into a query tracker for index paths, or
 * registers a local broadcast receiver for device date paths. startEvalualting may judge the
 * initial user settings, then creates a RelevantFirebaseObjectsHelper that feeds object holders
 * back through its listener. Every load, holder addition, object add, remove or update, and time
 * broadcast reruns checkIfConditionPasses, and its result goes through setPasses so only changes
 * are reported. deinit detaches the helper, the holder listeners and the receiver, and needs
 * startEvalualting to have run first.
 */
package com.dorsavia.eventcast.helpers.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dorsavia.eventcast.EventCastApplication;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.helpers.CompareVersions;
import com.dorsavia.eventcast.helpers.TimeHelper;
import com.dorsavia.eventcast.helpers.UtilityHelperMethods;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.FirebaseObjectsHolder;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.FirebaseQueryTracker;
import com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper.RelevantFirebaseObjectsHelper;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSettingPrompt;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSetting;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSettingPrompt;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.Condition;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

/**
 * ConditionManager takes a condition, along with initial user_userSetting, and keeps track of if the condition passes by taking in live firebase data and using that.
 * For us to evaluate if it passes, we need to listen to changes to all  of the objects that affect that
 * condition. This tracks the firebase objects holders, and works with firebaseobjectsholders
 * according to the various types of conditions.
 */
public class ConditionManager {

    /**
     * Receives the verdict whenever it changes, including the first verdict reached, along with
     * the reporting manager so that one listener can serve many managers.
     */
    public interface ConditionManagerListener {
        void conditionManagerDidReportPassing(Boolean passes, ConditionManager conditionManager);
    }

    /**
     * Supplies the all and any sub-condition lists read by the constructor and by every
     * evaluation.
     */
    public Condition condition;
    /**
     * Holders that evaluation searches by class. They are emptied and refilled on the helper's
     * initial load, appended to afterward, and walked by deinit to detach listeners.
     */
    public ArrayList<FirebaseObjectsHolder> currentFirebaseObjectsHolders = new ArrayList<FirebaseObjectsHolder>();
    /**
     * Last reported verdict. It stays null until the first evaluation, so the first result always
     * differs from it and is reported.
     */
    public Boolean passes = null;
    public ConditionManagerListener listener;
    /**
     * Set the first time a device_current_date path is seen, so the time receiver is registered
     * once even when several sub-conditions use the date.
     */
    public Boolean conditionContainsDeviceDatePath = false;
    /**
     * Holds one tracker per index sub-condition path from both lists, in all-then-any order;
     * repeated paths are not merged.
     */
    public ArrayList<FirebaseQueryTracker> firebaseQueryTrackers = new ArrayList<FirebaseQueryTracker>();
    /**
     * Read only when an evaluation runs with usingInitialData true, before live holders arrive. It
     * may be null, in which case startEvalualting skips that first check.
     */
    public ArrayList<User_UserSetting> initialUser_UserSettings;
    /**
     * Random for each instance and the only basis of equals and hashCode.
     */
    public String uid;
    public RelevantFirebaseObjectsHelper relevantFirebaseObjectsHelper;

    /**
     * This is to listen for changes to the relevant objects. (If a new set of objects is added after initial load).
     */
    public RelevantFirebaseObjectsHelper.RelevantFirebaseObjectsHelperListener relevantFirebaseObjectsHelperListener =
            new RelevantFirebaseObjectsHelper.RelevantFirebaseObjectsHelperListener() {
        // Replaces the holder list wholesale instead of appending, so a repeated initial load
        // leaves no stale holders. It wires each holder's activity listener before re-evaluating,
        // so later object changes also trigger checks.
        @Override
        public void relevantFirebaseObjectsHelperDidFinishInitialLoad(ArrayList<FirebaseObjectsHolder> firebaseObjectsHolders, RelevantFirebaseObjectsHelper sender) {
            Log.d("mannn","1 my " + uid);
            currentFirebaseObjectsHolders.clear();
            for (FirebaseObjectsHolder firebaseObjectsHolder : firebaseObjectsHolders) {
                currentFirebaseObjectsHolders.add(firebaseObjectsHolder);
                // Assigning this field replaces any activity listener the holder already had.
                firebaseObjectsHolder.allActivityListener = firebaseObjectsHolderAllActivityListener;
            }
            setPasses(checkIfConditionPasses(false));
        }

        // A holder that arrives later is appended and wired the same way, and the verdict is
        // recomputed at once because the new holder may carry the objects a check was waiting for.
        @Override
        public void relevantFirebaseObjectsHelperDidAddFirebaseObjectsHolderAfterInitialLoad(FirebaseObjectsHolder firebaseObjectsHolder, RelevantFirebaseObjectsHelper sender) {
            currentFirebaseObjectsHolders.add(firebaseObjectsHolder);
            firebaseObjectsHolder.allActivityListener = firebaseObjectsHolderAllActivityListener;
            setPasses(checkIfConditionPasses(false));
        }
    };

    /**
     * This is to listen for changes to the firebase objects within the relevant firebase objects holders.
     */
    public FirebaseObjectsHolder.FirebaseObjectsHolderAllActivityListener firebaseObjectsHolderAllActivityListener = new FirebaseObjectsHolder.FirebaseObjectsHolderAllActivityListener() {
        // Every object change, whatever the object, triggers a full re-evaluation of every
        // sub-condition; nothing is computed incrementally.
        @Override
        public void firebaseObjectsHolderDidAddObject(FirebaseObject object, FirebaseObjectsHolder sender) {
            setPasses(checkIfConditionPasses(false));
        }

        @Override
        public void firebaseObjectsHolderDidRemoveObject(FirebaseObject object, FirebaseObjectsHolder sender) {
            setPasses(checkIfConditionPasses(false));
        }

        @Override
        public void firebaseObjectsHolderDidUpdateObject(FirebaseObject oldObject, FirebaseObject newObject, FirebaseObjectsHolder sender) {
            setPasses(checkIfConditionPasses(false));
        }
    };

    /**
     * Registered only when a device_current_date path exists, but always created by the
     * constructor, so deinit's null check never skips the unregister call.
     */
    private BroadcastReceiver timeSecondChangedReceiver;
    public TimeHelper timeHelper;
    /**
     * Only collects trackers and may register the time receiver; no Firebase data is read until
     * startEvalualting is called.
     */
    public ConditionManager(Condition condition, ConditionManagerListener listener, ArrayList<User_UserSetting> initialUser_UserSettings) {
        this.initialUser_UserSettings = initialUser_UserSettings;
        this.uid = UUID.randomUUID().toString();
        this.condition = condition;
        this.listener = listener;
        //for running checkIfConditionPasses every second
        timeSecondChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                timeSecondChanged();
            }
        };

        timeHelper = TimeHelper.getInstance();
        //this all builds up the queries we will need to get all the relevant data.
        for (Condition.SubCondition subCondition : condition.all) {
            // Sub-conditions without a path get no tracker; checkIfSubConditionPasses returns
            // false for them.
            if (subCondition.path != null) {
                FirebaseQueryTracker firebaseQueryTracker = firebaseQueryTrackerForConditionSubConditionPath(subCondition.path);
                // Null comes back for device date paths, unknown index names and every other path
                // type, none of which needs a Firebase query.
                if (firebaseQueryTracker != null) {
                    firebaseQueryTrackers.add(firebaseQueryTracker);
                }
            }
        }
        // The any list is scanned the same way, so a path present in both lists produces two
        // trackers.
        for (Condition.SubCondition subCondition : condition.any) {
            if (subCondition.path != null) {
                FirebaseQueryTracker firebaseQueryTracker = firebaseQueryTrackerForConditionSubConditionPath(subCondition.path);
                if (firebaseQueryTracker != null) {
                    firebaseQueryTrackers.add(firebaseQueryTracker);
                }
            }
        }

    }

    /**
     * Two managers are equal only when they share a uid, which is a fresh random UUID per
     * instance, so managers built from equal conditions are still unequal.
     */
    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;
        if (object != null && object instanceof ConditionManager)
        {
            ConditionManager otherConditionManager = (ConditionManager)object;
            sameSame = this.uid.equals(otherConditionManager.uid);
        }

        return sameSame;
    }

    /**
     * Hashes the same uid that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return this.uid.hashCode();
    }

    /**
     * Must run once after construction and before deinit, which dereferences the helper created
     * here. The optional initial check reports a verdict before the helper is created, so the
     * listener can hear a result from the passed-in settings before any live data.
     */
    public void startEvalualting() {
        Log.d("mannn","my " + uid);
        if (initialUser_UserSettings != null) {
            //check initial data.
            setPasses(checkIfConditionPasses(true));
        }

        //listen for changes
        relevantFirebaseObjectsHelper = new RelevantFirebaseObjectsHelper(firebaseQueryTrackers, relevantFirebaseObjectsHelperListener, false);
    }

    /**
     * Clears the callbacks that point back at this manager, so the helper, holders and broadcasts
     * stop driving evaluations.
     */
    public void deinit() {
        relevantFirebaseObjectsHelper.listener = null;
        for (FirebaseObjectsHolder firebaseObjectsHolder : currentFirebaseObjectsHolders) {
            firebaseObjectsHolder.allActivityListener = null;
        }
        if (timeSecondChangedReceiver != null) {
            LocalBroadcastManager.getInstance(EventCastApplication.getContext()).unregisterReceiver(timeSecondChangedReceiver);
        }
    }

    /**
     * Forwards a value only when it differs from the last one, so repeated evaluations with the
     * same result stay silent: results true, true, false report true and then false. listener must
     * be non-null here.
     */
    public void setPasses(Boolean passes) {
        Log.d("ZACH","setPasses.");
        if (passes != this.passes) {
            this.passes = passes;
            listener.conditionManagerDidReportPassing(this.passes, this);
        }
    }

    /**
     * Maps one path to a query. For the two known index names the tracker pairs the index class
     * with the object class and is given ids.get(1), the second id. Device date paths instead
     * register for the timeSecondChanged broadcast as a side effect and return null.
     */
    public FirebaseQueryTracker firebaseQueryTrackerForConditionSubConditionPath(Condition.SubCondition.Path path) {
        FirebaseQueryTracker firebaseQueryTracker = null;
        if (path.type.equals("index")) {
            if (path.index.equals("user_userSetting")) {
                firebaseQueryTracker = new FirebaseQueryTracker(User_UserSetting.class, UserSetting.class, path.ids.get(1));
            }
            else if (path.index.equals("user_userSettingPrompt")) {
                firebaseQueryTracker = new FirebaseQueryTracker(User_UserSettingPrompt.class, UserSettingPrompt.class, path.ids.get(1));
            }
        }
        else if (path.type.equals("device_current_date")) {
            // Registration relies on timeSecondChangedReceiver already existing, which is why the
            // constructor builds it before scanning any paths.
            if (!conditionContainsDeviceDatePath) {
                conditionContainsDeviceDatePath = true;
                //listen for the once-a-second time broadcast in order to run checks.
                LocalBroadcastManager.getInstance(EventCastApplication.getContext()).registerReceiver(timeSecondChangedReceiver, new IntentFilter("timeSecondChanged"));
            }
        }
        return firebaseQueryTracker;
    }

    /**
     * Reruns the whole condition on each broadcast, not only the date sub-conditions.
     */
    public void timeSecondChanged() {
        setPasses(checkIfConditionPasses(false));
    }

    /**
     * Worked example with all = [A, B] and any = [C, D]. If A fails, the result is false and B, C
     * and D are never checked. If A and B pass, C fails and D passes, the result is true. With any
     * empty the all list alone decides, and with both lists empty the result is true.
     */
    public Boolean checkIfConditionPasses(Boolean usingInitialData) {
        Log.d("EDDD","checkIfConditionPasses");
        // Stops at the first failing all sub-condition.
        for (Condition.SubCondition subCondition : condition.all) {
            Boolean sub = checkIfSubConditionPasses(subCondition, usingInitialData);
            //if one doesn't pass, they all don't pass
            if (!sub) {
                Log.d("EDDD", "checkIfConditionPasses 1111");
                return false;
            }
        }

        Boolean anyAnysPass = false;
        // Unlike the all loop, this one does not stop early: every any sub-condition is evaluated
        // even after one has passed.
        for (Condition.SubCondition subCondition : condition.any) {
            Boolean anyPasses = checkIfSubConditionPasses(subCondition, usingInitialData);
            if (anyPasses) {
                Log.d("EDDD", "checkIfConditionPasses 2222");
                anyAnysPass = true;
            }
        }
        //if there are "any" sub-conditions, at least one of them has to pass
        if (condition.any.size() > 0 && !anyAnysPass) {
            Log.d("EDDD", "checkIfConditionPasses 3333");
            return false;
        }

        Log.d("EDDD","checkIfConditionPasses 4444");
        return true;
    }

    /**
     * A sub-condition passes only when none of its checks returns false, so one whose checks list
     * is empty passes for any path type that reaches the final return true. Unknown path types and
     * unknown index names always fail.
     */
    public Boolean checkIfSubConditionPasses(Condition.SubCondition subCondition, Boolean usingInitialData) {

        //We have to have a path for this to pass.
        if (subCondition.path != null) {

            if (subCondition.path.type.equals("index")) {

                if (subCondition.path.index.equals("user_userSetting")) {
                    // The second id in the path is the userSettingId that the user's entries are
                    // matched against.
                    String userSettingId = subCondition.path.ids.get(1);
                    User_UserSetting relevantUser_UserSetting = null;
                    // With usingInitialData the constructor's settings list is searched. It must
                    // be non-null, which startEvalualting ensures before it passes true.
                    if (usingInitialData) {
                        // If several entries share the id, the last one in list order is used.
                        for (User_UserSetting user_UserSetting : initialUser_UserSettings) {
                            if (user_UserSetting.userSettingId.equals(userSettingId)) {
                                relevantUser_UserSetting = user_UserSetting;
                            }
                        }

                    }
                    else {
                        // Live data comes from the holder found for User_UserSetting; if the
                        // lookup returns null, the setting counts as missing.
                        FirebaseObjectsHolder user_userSettingsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(User_UserSetting.class, currentFirebaseObjectsHolders);
                        if (user_userSettingsHolder != null) {
                            for (Object object : user_userSettingsHolder.allObjects()) {
                                // Null entries from allObjects are skipped before the cast.
                                if (object != null) {
                                    User_UserSetting user_UserSetting = (User_UserSetting)object;
                                    if (user_UserSetting.userSettingId.equals(userSettingId)) {
                                        relevantUser_UserSetting = user_UserSetting;
                                    }
                                }
                            }
                        }
                    }

                    //If it doesn't exist, "not" checks on the keys still pass, but "equals" and "contains" checks on the keys fail.
                    if (relevantUser_UserSetting == null) {
                        // Only equals and contains tests on userSettingValues keys clear this
                        // flag. Checks on other properties or methods are ignored here, so a
                        // missing setting whose checks are all of that kind passes. For example,
                        // checks [not_contains x, equals y] give false.
                        boolean userDoesntContainItemForAnyChecks = true;
                        for (Condition.SubCondition.Check check : subCondition.checks) {
                            if (check.property.equals("userSettingValues") && check.method.equals("keys")) {
                                if (check.test.equals("equals")) {
                                    userDoesntContainItemForAnyChecks = false;
                                    continue;
                                }
                                else if (check.test.equals("not_equals")) {
                                    continue;
                                }
                                else if (check.test.equals("contains")) {
                                    userDoesntContainItemForAnyChecks = false;
                                    continue;
                                }
                                else if (check.test.equals("not_contains")) {
                                    continue;
                                }
                            }
                        }

                        if (userDoesntContainItemForAnyChecks) {
                            return true;
                        }
                        else {
                            return false;
                        }
                    }

                    // With the setting found, every check must hold. equals and not_equals compare
                    // the whole list of value ids with check.keys through equalStringLists,
                    // contains needs every key present, and not_contains needs none present. For
                    // example, value ids [a, b] with keys [a, c] fail contains because c is
                    // absent, and fail not_contains because a is present.
                    for (Condition.SubCondition.Check check : subCondition.checks) {
                        if (check.property.equals("userSettingValues") && check.method.equals("keys")) {
                            if (check.test.equals("equals")) {
                                if (!UtilityHelperMethods.equalStringLists(relevantUser_UserSetting.userSettingValueIds(), check.keys)) {
                                    return false;
                                }
                            }
                            else if (check.test.equals("not_equals")) {
                                if (UtilityHelperMethods.equalStringLists(relevantUser_UserSetting.userSettingValueIds(), check.keys)) {
                                    return false;
                                }
                            }
                            else if (check.test.equals("contains")) {
                                for (String key : check.keys) {
                                    if (!relevantUser_UserSetting.userSettingValueIds().contains(key)) {
                                        return false;
                                    }
                                }
                            }
                            else if (check.test.equals("not_contains")) {
                                for (String key : check.keys) {
                                    if (relevantUser_UserSetting.userSettingValueIds().contains(key)) {
                                        return false;
                                    }
                                }
                            }
                        }
                        else {
                            // Any check that is not on userSettingValues keys fails the
                            // sub-condition, unlike the missing-setting branch above, which
                            // ignores such checks.
                            return false;
                        }
                    }

                }
                else if (subCondition.path.index.equals("user_userSettingPrompt")) {
                    // Prompt paths always read the live holders, even when usingInitialData is
                    // true, because the initial list carries only user settings.
                    String userSettingPromptId = subCondition.path.ids.get(1);
                    FirebaseObjectsHolder user_usersettingPromptHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(User_UserSettingPrompt.class, currentFirebaseObjectsHolders);
                    if (user_usersettingPromptHolder != null) {
                        User_UserSettingPrompt relevantUser_UserSettingPrompt = null;
                        for (Object object : user_usersettingPromptHolder.allObjects()) {
                            if (object != null) {
                                User_UserSettingPrompt user_UserSettingPrompt = (User_UserSettingPrompt)object;
                                // As with settings, the last matching prompt wins.
                                if (user_UserSettingPrompt.userSettingPromptId.equals(userSettingPromptId)) {
                                    relevantUser_UserSettingPrompt = user_UserSettingPrompt;
                                }
                            }
                        }


                        if (relevantUser_UserSettingPrompt == null) {
                            // A prompt that has not been recorded passes not_equals checks on
                            // viewed and fails equals ones, whatever value they compare against;
                            // other checks are ignored.
                            boolean userDoesntContainItemForAnyChecks = true;
                            for (Condition.SubCondition.Check check : subCondition.checks) {
                                if (check.property.equals("viewed") && check.method.equals("value")) {
                                    if (check.test.equals("equals")) {
                                        userDoesntContainItemForAnyChecks = false;
                                        continue;
                                    }
                                    else if (check.test.equals("not_equals")) {
                                        continue;
                                    }
                                }
                            }

                            if (userDoesntContainItemForAnyChecks) {
                                return true;
                            }
                            else {
                                return false;
                            }
                        }

                        // Once the prompt exists, every check must be on viewed with method value,
                        // and any other check fails the sub-condition.
                        for (Condition.SubCondition.Check check : subCondition.checks) {
                            if (check.property.equals("viewed") && check.method.equals("value")) {
                                if (check.test.equals("equals")) {
                                    if (relevantUser_UserSettingPrompt.viewed != check.value) {
                                        return false;
                                    }
                                }
                                else if (check.test.equals("not_equals")) {
                                    if (relevantUser_UserSettingPrompt.viewed == check.value) {
                                        return false;
                                    }
                                }
                            }
                            else {
                                // This rejection applies only when the prompt was found; the
                                // missing-prompt branches ignore such checks instead.
                                return false;
                            }
                        }
                    }
                    else {
                        //no prompts loaded yet: only "not_equals" checks on viewed can pass
                        boolean userDoesntContainItemForAnyChecks = true;
                        // Gives the same outcome as a missing prompt, so a check answers alike
                        // whether the holder is absent or the prompt is absent from it.
                        for (Condition.SubCondition.Check check : subCondition.checks) {
                            if (check.property.equals("viewed") && check.method.equals("value")) {
                                if (check.test.equals("equals")) {
                                    userDoesntContainItemForAnyChecks = false;
                                    continue;
                                }
                                else if (check.test.equals("not_equals")) {
                                    continue;
                                }
                            }
                        }

                        if (userDoesntContainItemForAnyChecks) {
                            return true;
                        }
                        else {
                            return false;
                        }
                    }
                }
                else {
                    // An index other than the two known ones never passes.
                    return false;
                }
            }
            //date doesn't come from firebase so keep it separate from normal index paths
            else if (subCondition.path.type.equals("device_current_date")) {

                // check.value is read as milliseconds since the epoch to build a Date, and both
                // comparisons are strict, so the exact current instant fails both greater_than and
                // less_than. For example, a value of 1000 with a current time of 5000 ms passes
                // greater_than and fails less_than.
                for (Condition.SubCondition.Check check : subCondition.checks) {
                    if (check.method.equals("value")) {
                        // A non-numeric value fails before any Date is built, so the cast to
                        // Number cannot fail.
                        if (!(check.value instanceof Number)) {
                            return false;
                        }
                        Date checkValueDate = new Date(((Number)check.value).longValue());
                        if (check.test.equals("greater_than")) {
                            if (check.value instanceof Number) {
                                if (!(TimeHelper.getInstance().currentTime().compareTo(checkValueDate) > 0)) {
                                    return false;
                                }
                            }
                            else {
                                return false;
                            }
                        }
                        else if (check.test.equals("less_than")) {
                            if (check.value instanceof Number) {
                                if (!(TimeHelper.getInstance().currentTime().compareTo(checkValueDate) < 0)) {
                                    return false;
                                }
                            }
                            else {
                                return false;
                            }
                        }
                        else {
                            return false;
                        }
                    }
                    else {
                        return false;
                    }
                }

            }
            else if (subCondition.path.type.equals("eventcast_android_version")) {

                Log.d("EDDD","1");
                // Each check rebuilds the app's version from the eventcast_android_version string
                // resource. Every test needs a String value and reads compareTo's result as
                // exactly 1, 0 or -1; any other method or test fails.
                for (Condition.SubCondition.Check check : subCondition.checks) {
                    if (check.method.equals("value")) {
                        CompareVersions availableVersion = new CompareVersions(EventCastApplication.getContext().getResources().getString(R.string.eventcast_android_version));
                        if (check.test.equals("greater_than")) {
                            if (!(check.value instanceof String)) {
                                return false;
                            }
                            CompareVersions desiredVersion = new CompareVersions(check.value.toString());
                            // Only a compareTo result of exactly 1 passes greater_than.
                            if (!(availableVersion.compareTo(desiredVersion) == 1)) {
                                return false;
                            }
                        }
                        else if (check.test.equals("greater_than_or_equals")) {
                            Log.d("EDDD","2");
                            if (!(check.value instanceof String)) {
                                return false;
                            }
                            CompareVersions desiredVersion = new CompareVersions(check.value.toString());
                            Log.d("EDDD","hi " + availableVersion.get());
                            Log.d("EDDD","there " + desiredVersion.get());
                            // greater_than_or_equals accepts a result of either 1 or 0.
                            if (!(availableVersion.compareTo(desiredVersion) == 1 || availableVersion.compareTo(desiredVersion) == 0)) {
                                Log.d("EDDD","4");

                                return false;
                            }
                            Log.d("EDDD","3");

                        }
                        else if (check.test.equals("less_than")) {
                            if (!(check.value instanceof String)) {
                                return false;
                            }
                            CompareVersions desiredVersion = new CompareVersions(check.value.toString());
                            // less_than passes only on exactly -1, and less_than_or_equals below
                            // also accepts 0.
                            if (!(availableVersion.compareTo(desiredVersion) == -1)) {
                                return false;
                            }
                        }
                        else if (check.test.equals("less_than_or_equals")) {
                            if (!(check.value instanceof String)) {
                                return false;
                            }
                            CompareVersions desiredVersion = new CompareVersions(check.value.toString());
                            if (!(availableVersion.compareTo(desiredVersion) == -1 || availableVersion.compareTo(desiredVersion) == 0)) {
                                return false;
                            }
                        }
                        else if (check.test.equals("equals")) {
                            if (!(check.value instanceof String)) {
                                return false;
                            }
                            CompareVersions desiredVersion = new CompareVersions(check.value.toString());
                            if (!(availableVersion.compareTo(desiredVersion) == 0)) {
                                return false;
                            }
                        }
                        else if (check.test.equals("not_equals")) {
                            if (!(check.value instanceof String)) {
                                return false;
                            }
                            CompareVersions desiredVersion = new CompareVersions(check.value.toString());
                            // not_equals passes on any nonzero result.
                            if (!(availableVersion.compareTo(desiredVersion) != 0)) {
                                return false;
                            }
                        }
                        else {
                            return false;
                        }
                    }
                    else {
                        return false;
                    }
                }

            }
            else if (subCondition.path.type.equals("eventcast_ios_version")) {
                  // App version paths for iOS never pass here.
                  return false;
            }
            else if (subCondition.path.type.equals("android_version")) {

                // Runs the same tests as the app version branch, but against
                // Build.VERSION.RELEASE, the device's Android release string.
                for (Condition.SubCondition.Check check : subCondition.checks) {
                    if (check.method.equals("value")) {
                        CompareVersions availableVersion = new CompareVersions(android.os.Build.VERSION.RELEASE);
                        if (check.test.equals("greater_than")) {
                            if (!(check.value instanceof String)) {
                                return false;
                            }
                            CompareVersions desiredVersion = new CompareVersions(check.value.toString());
                            if (!(availableVersion.compareTo(desiredVersion) == 1)) {
                                return false;
                            }
                        }
                        else if (check.test.equals("greater_than_or_equals")) {
                            if (!(check.value instanceof String)) {
                                return false;
                            }
                            CompareVersions desiredVersion = new CompareVersions(check.value.toString());
                            if (!(availableVersion.compareTo(desiredVersion) == 1 || availableVersion.compareTo(desiredVersion) == 0)) {
                                return false;
                            }
                        }
                        else if (check.test.equals("less_than")) {
                            if (!(check.value instanceof String)) {
                                return false;
                            }
                            CompareVersions desiredVersion = new CompareVersions(check.value.toString());
                            if (!(availableVersion.compareTo(desiredVersion) == -1)) {
                                return false;
                            }
                        }
                        else if (check.test.equals("less_than_or_equals")) {
                            if (!(check.value instanceof String)) {
                                return false;
                            }
                            CompareVersions desiredVersion = new CompareVersions(check.value.toString());
                            if (!(availableVersion.compareTo(desiredVersion) == -1 || availableVersion.compareTo(desiredVersion) == 0)) {
                                return false;
                            }
                        }
                        else if (check.test.equals("equals")) {
                            if (!(check.value instanceof String)) {
                                return false;
                            }
                            CompareVersions desiredVersion = new CompareVersions(check.value.toString());
                            if (!(availableVersion.compareTo(desiredVersion) == 0)) {
                                return false;
                            }
                        }
                        else if (check.test.equals("not_equals")) {
                            if (!(check.value instanceof String)) {
                                return false;
                            }
                            CompareVersions desiredVersion = new CompareVersions(check.value.toString());
                            if (!(availableVersion.compareTo(desiredVersion) != 0)) {
                                return false;
                            }
                        }
                        else {
                            return false;
                        }
                    }
                    else {
                        return false;
                    }
                }
            }
            else if (subCondition.path.type.equals("ios_version")) {
                // iOS version paths and any unrecognized path type fail.
                return false;
            }
            else {
                return false;
            }

            //all checks passed
            return true;
        }
        //if there's no path, we don't have the info we need to determine if it passes, so return false.
        else {
            return false;
        }
    }

    /**
     * Only defers to Object's finalize; listeners and the receiver are released by deinit, not
     * here.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

    }
}
