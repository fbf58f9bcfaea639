/*
 * Keeps a tree of managers in step with display nodes in Firebase Realtime Database and decides
 * when each node's on-screen object, its manifest, can be built and when it must be refreshed.
 * Each manager holds the parsed DisplayObject, an optional ConditionManager and its child managers
 * keyed by child key. A manager counts as loaded once its own condition has produced a result and
 * every descendant is loaded. Each manager's displayManagerListener is handed to its children as
 * their parentDisplayManagerListener, so condition results, load changes and rebuild requests
 * climb the tree one level at a time. Subclasses supply the property lists to watch and the hooks
 * that add children and create, reset or update the manifest, and removeEverything tears a subtree
 * down.
 */
package com.dorsavia.eventcast.helpers.managers.display_managers;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorsavia.eventcast.helpers.managers.ConditionManager;
import com.dorsavia.eventcast.model.firebase_objects.DisplayObject;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_UserSetting;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class DisplayManager extends Service {

    /**
     * Returned by onBind; getService gives a bound client this manager instance.
     */
    private final IBinder displayManagerBinder = new DisplayManagerBinder();

    public class DisplayManagerBinder extends Binder {
        DisplayManager getService() {
            return DisplayManager.this;
        }
    }

    /**
     * Replaced as a whole each time the node is re-read. Its refExtension is the path under the
     * database root that every listener in this class is attached to.
     */
    public DisplayObject displayObject = null;
    /**
     * Needs a public constructor taking a DataSnapshot, because getConstructor finds only public
     * constructors. Each reload builds the new displayObject through it, and if that constructor
     * is missing, the reload ends in the logged exception.
     */
    public Class displayObjectType = null;
    ConditionManager conditionManager = null;
    /**
     * Keyed by the child object's key, the same key that a broken child reports and that a removed
     * child's snapshot carries.
     */
    public HashMap<String, DisplayManager> childrenDisplayManagers = new HashMap<>();
    /**
     * Holds the last value of conditionsLoaded(). The handlers compare against it so that the
     * parent hears only about actual changes.
     */
    Boolean loaded = false;
    /**
     * One flag per watched property name, shared by all three property lists. It stays false until
     * the first value arrives, so the value Firebase delivers as soon as a listener is attached is
     * not treated as a change.
     */
    HashMap<String, Boolean> initialValuesReturned = new HashMap<>();
    ArrayList<User_UserSetting> initialUser_UserSettings = new ArrayList<>();
    /**
     * These maps keep the exact listener objects registered here so that removeEverything can
     * detach them.
     */
    HashMap<String, ValueEventListener> selfBreakingValueEventListeners = new HashMap<>();
    HashMap<String, ValueEventListener> selfNonBreakingValueEventListeners = new HashMap<>();
    HashMap<String, ChildEventListener> childrenChildEventListeners = new HashMap<>();
    HashMap<String, ValueEventListener> childrenValueEventListeners = new HashMap<>();

    public interface DisplayManagerListener {
        void childDisplayManagerLoaded(DisplayManager childDisplayManager, Boolean loaded);
        void childDisplayManagerConditionPassingChanged(DisplayManager childDisplayManager, Boolean passes);
        void childDisplayManagerRequiresParentManifestToReload(DisplayManager childDisplayManager);
        void childDisplayManagerWasBroken(DisplayManager childDisplayManager, String childDisplayManagerKey);
    }
    /**
     * Passed to child managers as their parent listener; the handlers below react to events that
     * children report.
     */
    public DisplayManagerListener displayManagerListener;
    private ConditionManager.ConditionManagerListener conditionManagerListener;
    /**
     * Assigned only near the end of construction and cleared by removeEverything; while it is
     * null, nothing is reported upward.
     */
    public DisplayManagerListener parentDisplayManagerListener;

    public DisplayManager(DisplayObject displayObject, Class displayObjectType, DisplayManagerListener parentDisplayManagerListener, ArrayList<User_UserSetting> initialUser_UserSettings){
        this.initialUser_UserSettings = initialUser_UserSettings;

        // Created before updateChildrenDisplayManagersList runs further down, so new children
        // receive a non-null parent listener.
        displayManagerListener = new DisplayManagerListener() {
            @Override
            public void childDisplayManagerConditionPassingChanged(final DisplayManager childDisplayManager, Boolean passes) {
                // A child's pass state changing alters the set of passing children, so a manager
                // that is already loaded rebuilds its manifest's content.
                if(loaded){
                    resetManifest();
                }
            }

            @Override
            public void childDisplayManagerLoaded(DisplayManager childDisplayManager, Boolean childLoadedStatus) {
                // Example: a manager has children x and y, and y was the only one still waiting.
                // When y reports loaded, conditionsLoaded() turns true, the manifest is created
                // (or reset if one exists), and the change is passed up, which may in turn
                // complete the grandparent. If the value did not change, nothing happens.
                Boolean nowLoaded = conditionsLoaded();
                Log.d("CRAASHSHSH", "CRAASHSHSH");

                if (nowLoaded != loaded) {
                    loaded = nowLoaded;
                    if (getManifest() == null) {
                        setManifest(newManifest());
                    } else {
                        resetManifest();
                    }
                    if (DisplayManager.this.parentDisplayManagerListener != null) {
                        DisplayManager.this.parentDisplayManagerListener.childDisplayManagerLoaded(DisplayManager.this, loaded);
                    }
                }
            }

            @Override
            public void childDisplayManagerWasBroken(final DisplayManager childDisplayManager, String childDisplayManagerKey) {
                // Dropping the broken child and then re-reading this node lets
                // updateChildrenDisplayManagersList build a replacement from fresh data, because
                // the child's key is no longer in the map.
                childDisplayManager.removeEverything();
                childrenDisplayManagers.remove(childDisplayManagerKey);



                FirebaseDatabase.getInstance().getReference().child(DisplayManager.this.displayObject.refExtension).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        try {
                            // The object is rebuilt through the type's DataSnapshot constructor.
                            // Any reflection or parsing failure lands in the catch and only logs,
                            // leaving the previous displayObject in place.
                            Constructor<?> constructor = displayObjectType.getConstructor(DataSnapshot.class);
                            Object object = constructor.newInstance(snapshot);
                            if (object != null) {
                                DisplayManager.this.displayObject = (DisplayObject) object;
                                updateChildrenDisplayManagersList();
                                Boolean nowLoaded = conditionsLoaded();
                                if (nowLoaded != loaded) {
                                    loaded = nowLoaded;
                                    if (DisplayManager.this.parentDisplayManagerListener != null) {
                                        DisplayManager.this.parentDisplayManagerListener.childDisplayManagerLoaded(DisplayManager.this, loaded);
                                    }
                                }
                            }
                            // Here the manifest is reset only while loaded, unlike after a child
                            // is added, where it is reset unconditionally.
                            if (loaded) {
                                resetManifest();
                            }
                        } catch (Exception e){
                            Log.e("DisplayManager", "Unable to reload " + DisplayManager.this.displayObject.refExtension, e);
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }

            @Override
            public void childDisplayManagerRequiresParentManifestToReload(final DisplayManager childDisplayManager) {

                FirebaseDatabase.getInstance().getReference().child(DisplayManager.this.displayObject.refExtension).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        try {
                            Constructor<?> constructor = displayObjectType.getConstructor(DataSnapshot.class);
                            Object object = constructor.newInstance(snapshot);
                            DisplayManager.this.displayObject = (DisplayObject) object;
                            resetManifest();
                        }catch (Exception e){
                            Log.e("DisplayManager", "Unable to reload " + DisplayManager.this.displayObject.refExtension, e);
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        };

        this.displayObject = displayObject;
        this.displayObjectType = displayObjectType;

        conditionManagerListener = new ConditionManager.ConditionManagerListener() {
            @Override
            public void conditionManagerDidReportPassing(Boolean passes, ConditionManager conditionManager) {
                // The loaded check mirrors childDisplayManagerLoaded. The pass result itself is
                // forwarded to the parent on every report, even when loaded did not change.
                Boolean nowLoaded = conditionsLoaded();
                if (nowLoaded != loaded) {
                    loaded = nowLoaded;
                    if (getManifest() == null) {
                        setManifest(newManifest());
                    } else {
                        resetManifest();
                    }
                    if (DisplayManager.this.parentDisplayManagerListener != null) {
                        DisplayManager.this.parentDisplayManagerListener.childDisplayManagerLoaded(DisplayManager.this, loaded);
                    }
                }
                if (DisplayManager.this.parentDisplayManagerListener != null) {
                    DisplayManager.this.parentDisplayManagerListener.childDisplayManagerConditionPassingChanged(DisplayManager.this, passes);
                }
            }
        };

        // Without a displayCondition, no ConditionManager is created, and this manager counts as
        // both decided and passing in conditionsLoaded and passingChildrenDisplayManagers.
        if(this.displayObject.displayCondition != null) {
            conditionManager = new ConditionManager(this.displayObject.displayCondition, conditionManagerListener, initialUser_UserSettings);
        }

        // Children are built first so that conditionsLoaded can inspect them. A manager with no
        // condition and no waiting descendants is loaded at once and gets its manifest here.
        updateChildrenDisplayManagersList();
        loaded = conditionsLoaded();
        if (loaded) {
            setManifest(newManifest());
        }

        // Assigned only after the initial build, so any callback fired before this point does not
        // reach the parent.
        this.parentDisplayManagerListener = parentDisplayManagerListener;

        // Flags are seeded to false before each tracking method attaches listeners, because the
        // handlers unbox initialValuesReturned.get(property) and a missing key would yield null.
        for(String property : selfBreakingProperties()){
            initialValuesReturned.put(property,false);
        }
        startTrackingSelfBreakingProperties();

        for(String property : selfNonBreakingProperties()){
            initialValuesReturned.put(property,false);
        }
        startTrackingSelfNonBreakingProperties();

        for(String property : childrenDisplayProperties()){
            initialValuesReturned.put(property,false);
        }
        startTrackingChildrenDisplayProperties();

        // Evaluation starts last, so its reports find the listeners attached and
        // parentDisplayManagerListener already assigned.
        if(conditionManager != null){
            conditionManager.startEvalualting();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return displayManagerBinder;
    }

    /**
     * For each breaking property, the first value only sets the flag. Any later value reports this
     * manager as broken under displayObject.key, and the parent then discards it and rebuilds it.
     */
    public void startTrackingSelfBreakingProperties(){
        for(final String property : selfBreakingProperties()){//set up listeners for self values
            selfBreakingValueEventListeners.put(property, FirebaseDatabase.getInstance().getReference().child(displayObject.refExtension).child(property).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if(initialValuesReturned.get(property)){
                        if(parentDisplayManagerListener != null){
                            parentDisplayManagerListener.childDisplayManagerWasBroken(DisplayManager.this, displayObject.key);
                        }
                    } else {
                        initialValuesReturned.put(property, true);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            }));
        }
    }

    /**
     * After the first value, a change re-reads the whole node and calls updateManifest only,
     * keeping the child managers and the manifest object in place.
     */
    public void startTrackingSelfNonBreakingProperties(){
        for(final String property : selfNonBreakingProperties()){//set up listeners for self values
            selfNonBreakingValueEventListeners.put(property, FirebaseDatabase.getInstance().getReference().child(displayObject.refExtension).child(property).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if(initialValuesReturned.get(property)){
                        FirebaseDatabase.getInstance().getReference().child(DisplayManager.this.displayObject.refExtension).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                try {
                                    Constructor<?> constructor = displayObjectType.getConstructor(DataSnapshot.class);
                                    Object object = constructor.newInstance(snapshot);
                                    DisplayManager.this.displayObject = (DisplayObject) object;
                                    updateManifest();
                                } catch (Exception e){
                                    Log.e("DisplayManager", "Unable to reload " + DisplayManager.this.displayObject.refExtension, e);
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    } else {
                        initialValuesReturned.put(property, true);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            }));
        }
    }

    /**
     * The ChildEventListener is attached before the ValueEventListener on the same path. The value
     * listener's first delivery sets the flag, and Firebase raises child events for the initial
     * data before that value event, so onChildAdded calls for children already present are
     * ignored.
     */
    public void startTrackingChildrenDisplayProperties(){
        for(final String property : childrenDisplayProperties()){
            childrenChildEventListeners.put(property, FirebaseDatabase.getInstance().getReference().child(displayObject.refExtension).child(property).addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(final DataSnapshot dataSnapshot, String previousChildName) {
                    // A newly added child makes this node re-read itself, add managers for any new
                    // keys, recompute loaded, notify the parent on a change, and reset the
                    // manifest even when not loaded.
                    if(initialValuesReturned.get(property)){
                        FirebaseDatabase.getInstance().getReference().child(DisplayManager.this.displayObject.refExtension).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                try {
                                    Constructor<?> constructor = displayObjectType.getConstructor(DataSnapshot.class);
                                    Object object = constructor.newInstance(snapshot);
                                    DisplayManager.this.displayObject = (DisplayObject) object;
                                    updateChildrenDisplayManagersList();

                                    Boolean nowLoaded = conditionsLoaded();
                                    if (nowLoaded != loaded) {
                                        loaded = nowLoaded;
                                        if (parentDisplayManagerListener != null) {
                                            parentDisplayManagerListener.childDisplayManagerLoaded(DisplayManager.this, loaded);
                                        }
                                    }
                                    resetManifest();
                                }catch (Exception e){
                                    Log.e("DisplayManager", "Unable to reload " + DisplayManager.this.displayObject.refExtension, e);
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }

                @Override
                public void onChildChanged(final DataSnapshot dataSnapshot, String previousChildName) {
                }

                @Override
                public void onChildRemoved(final DataSnapshot dataSnapshot) {
                    if(initialValuesReturned.get(property)){
                        FirebaseDatabase.getInstance().getReference().child(DisplayManager.this.displayObject.refExtension).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                try {
                                    Constructor<?> constructor = displayObjectType.getConstructor(DataSnapshot.class);
                                    Object object = constructor.newInstance(snapshot);
                                    DisplayManager.this.displayObject = (DisplayObject) object;
                                    // The removed child's manager is found by the removed
                                    // snapshot's key, its listeners are detached, and it is
                                    // dropped. Loaded is not recomputed on this path.
                                    DisplayManager newDisplayManager = childrenDisplayManagers.get(dataSnapshot.getKey());
                                    if (newDisplayManager != null) {
                                        newDisplayManager.removeEverything();
                                    }
                                    childrenDisplayManagers.remove(dataSnapshot.getKey());
                                    resetManifest();
                                }catch (Exception e){
                                    Log.e("DisplayManager", "Unable to reload " + DisplayManager.this.displayObject.refExtension, e);
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            }));
            childrenValueEventListeners.put(property, FirebaseDatabase.getInstance().getReference().child(displayObject.refExtension).child(property).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // Fires on every change under the property, but only the first delivery
                    // matters; after that the flag simply stays true.
                    initialValuesReturned.put(property, true);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            }));
        }
    }



    private Object _manifest = null;

    public Object getManifest(){
        return _manifest;
    }

    /**
     * Storing is always followed by resetManifest, so a subclass can fill each new manifest object
     * as soon as it is set.
     */
    public void setManifest(Object newValue){
        _manifest = newValue;
        resetManifest();
    }

    /**
     * Recursive. Example: if this manager's condition passes true but one child's condition still
     * has passes null, the result is false. Once that child's condition reports, even false, the
     * result becomes true, because a failing condition still counts as decided.
     */
    public Boolean conditionsLoaded() {
        for (String key : childrenDisplayManagers.keySet()) {
            DisplayManager displayManager = childrenDisplayManagers.get(key);
            if (displayManager.conditionsLoaded() == false) {
                return false;
            }
        }
        if (conditionManager != null && conditionManager.passes == null) {
            return false;
        }
        return true;
    }

    /**
     * By default the base watches nothing; subclasses return field names under the node. Each call
     * builds a new list.
     */
    public ArrayList<String> selfBreakingProperties(){
        return new ArrayList<>();
    }

    public ArrayList<String> selfNonBreakingProperties(){
        return new ArrayList<>();
    }

    public ArrayList<String> childrenDisplayProperties(){
        return new ArrayList<>();
    }


    /**
     * Hooks that do nothing by default; subclasses override them to add children and to build,
     * reset or update the manifest.
     */
    public void updateChildrenDisplayManagersList(){
        //Should just add child managers, without mutating or replacing a Display Manager if it exists already.
    }

    public Object newManifest(){
        return null;
    }

    public void resetManifest() {

    }

    public void updateManifest(){ //For vars other than children managers so as to prevent a complete reseting of everything

    }
    /**
     * Example: with children a (no condition), b (passes true), c (passes false) and d (passes
     * null), the returned map holds only a and b.
     */
    HashMap<String, DisplayManager> passingChildrenDisplayManagers(){
        HashMap<String, DisplayManager> displayManagers = new HashMap<String, DisplayManager>();
        for (String key : childrenDisplayManagers.keySet()) {
            DisplayManager displayManager = childrenDisplayManagers.get(key);
            Boolean include = true;
            if (displayManager.conditionManager != null) {
                if (displayManager.conditionManager.passes != null) {
                    if (displayManager.conditionManager.passes == false) {
                        include = false;
                    }
                } else {
                    include = false;
                }
            }
            if(include){
                displayManagers.put(key, displayManager);
            }
        }
        return displayManagers;
    }

    /**
     * Clears the condition manager and the parent link so that no further reports go upward. It
     * then detaches each listener the tracking methods registered, at paths built from the current
     * refExtension, and repeats the teardown for every child manager.
     */
    public void removeEverything(){
        conditionManagerListener = null;
        conditionManager = null;
        parentDisplayManagerListener = null;
        for(final String property : selfNonBreakingProperties()){
            FirebaseDatabase.getInstance().getReference().child(displayObject.refExtension).child(property).removeEventListener(selfNonBreakingValueEventListeners.get(property));
        }

        for(final String property : selfBreakingProperties()){
            FirebaseDatabase.getInstance().getReference().child(displayObject.refExtension).child(property).removeEventListener(selfBreakingValueEventListeners.get(property));
        }

        for(final String property : childrenDisplayProperties()){
            FirebaseDatabase.getInstance().getReference().child(displayObject.refExtension).child(property).removeEventListener(childrenChildEventListeners.get(property));
            FirebaseDatabase.getInstance().getReference().child(displayObject.refExtension).child(property).removeEventListener(childrenValueEventListeners.get(property));
        }

        for(String key : childrenDisplayManagers.keySet()){
            DisplayManager displayManager = childrenDisplayManagers.get(key);
            displayManager.removeEverything();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
