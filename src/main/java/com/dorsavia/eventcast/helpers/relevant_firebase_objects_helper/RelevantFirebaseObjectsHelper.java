/*
 * Keeps one in-memory FirebaseObjectsHolder per object type filled from Firebase Realtime Database
 * queries, each described by a FirebaseQueryTracker. When deep tracking is on, it also follows
 * relationship properties on each loaded object and starts queries for referenced objects that are
 * not yet present. Trackers are deduplicated by returned type, id type and id, and carry a request
 * count. Each new tracker attaches a ValueEventListener, plus a ChildEventListener for
 * multi-result queries, and every callback builds objects into the matching holder and then calls
 * updateRelationshipsIfAllTrackersHaveInitialResponse. Once every tracker has answered, that
 * method swaps relationship map values for objects from the holders and reports the initial load
 * to the listener one time.
 */
package com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper;

import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class RelevantFirebaseObjectsHelper {
    /**
     * Trackers with live listeners, at most one per (returned type, id type, id) triple;
     * timesRequested counts how many start requests share each one.
     */
    private ArrayList<FirebaseQueryTracker> firebaseQueryTrackers = new ArrayList<FirebaseQueryTracker>();
    /**
     * Reassigned to the argument on every startTrackingObjects call, including the one-element
     * calls made by relationship discovery, so it only ever holds the latest batch.
     */
    private ArrayList<FirebaseQueryTracker> incomingFirebaseQueryTrackers = new ArrayList<FirebaseQueryTracker>();

    /**
     * Filled lazily by firebaseObjectsHolderFor with one holder per object type; this same list is
     * handed to the listener when the initial load is reported.
     */
    private ArrayList<FirebaseObjectsHolder> firebaseObjectsHolders = new ArrayList<FirebaseObjectsHolder>();
    /**
     * Gates relationship discovery only; when false, just the explicitly queried objects are
     * loaded, although resolving relationships into already held objects still runs.
     */
    private Boolean trackDeeperIntoObjects;

    /**
     * Attached to every holder this class creates, so objects added or updated in a holder are
     * scanned for references that need their own trackers. Removal does nothing, so trackers
     * started for a removed object's relationships stay attached.
     */
    private FirebaseObjectsHolder.FirebaseObjectsHolderAllActivityListener firebaseObjectsHolderAllActivityListener = new FirebaseObjectsHolder.FirebaseObjectsHolderAllActivityListener() {

        @Override
        public void firebaseObjectsHolderDidAddObject(FirebaseObject object, FirebaseObjectsHolder sender) {
            startTrackingAnyNeededRelationshipsForObjectAdded(object, sender.objectType);
        }

        @Override
        public void firebaseObjectsHolderDidRemoveObject(FirebaseObject object, FirebaseObjectsHolder sender) {

        }

        @Override
        public void firebaseObjectsHolderDidUpdateObject(FirebaseObject oldObject, FirebaseObject newObject, FirebaseObjectsHolder sender) {
            startTrackingAnyNeededRelationshipsForObjectAdded(oldObject, sender.objectType);
        }
    };

    /**
     * Stays false until the initial-load callback fires from
     * updateRelationshipsIfAllTrackersHaveInitialResponse; after that, each newly created holder
     * is announced on its own.
     */
    private Boolean didFinishInitialLoadReported = false;

    public RelevantFirebaseObjectsHelperListener listener;
    /**
     * The first callback fires once all trackers known at that moment have answered, or straight
     * away with an empty list when the constructor gets no trackers. The second fires for each
     * holder created after that report.
     */
    public interface RelevantFirebaseObjectsHelperListener {
        void relevantFirebaseObjectsHelperDidFinishInitialLoad(ArrayList<FirebaseObjectsHolder> objectsHolders,
                                                               RelevantFirebaseObjectsHelper relevantObjectsHelper);
        void relevantFirebaseObjectsHelperDidAddFirebaseObjectsHolderAfterInitialLoad(FirebaseObjectsHolder objectsHolder,
                                                                                      RelevantFirebaseObjectsHelper relevantObjectsHelper);
    }

    //region Init and Deinit

    public RelevantFirebaseObjectsHelper(ArrayList<FirebaseQueryTracker> firebaseQueryTrackers,
                                         RelevantFirebaseObjectsHelperListener listener,
                                         Boolean trackDeeperIntoObjects) {

        this.trackDeeperIntoObjects = trackDeeperIntoObjects;

        // The listener must be assigned before tracking starts, because an empty tracker list is
        // reported to it synchronously inside startTrackingObjects.
        this.listener = listener;
        this.startTrackingObjects(firebaseQueryTrackers);
    }

    /**
     * Only delegates to the superclass; Firebase listeners are detached solely through
     * stopTrackingObjects.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    //endregion

    //region Tracking Queries

    private void startTrackingObjects(ArrayList<FirebaseQueryTracker> firebaseQueryTrackers) {
        this.incomingFirebaseQueryTrackers = firebaseQueryTrackers;

        // An empty batch is reported at once with a new empty list; didFinishInitialLoadReported
        // is left false here.
        if (firebaseQueryTrackers.size() == 0 && this.listener != null) {
            this.listener.relevantFirebaseObjectsHelperDidFinishInitialLoad(new ArrayList<>(), this);
        }

        for (FirebaseQueryTracker firebaseQueryTracker : this.incomingFirebaseQueryTrackers) {
            Boolean alreadyExists = false;
            for (FirebaseQueryTracker existingFirebaseQueryTracker : this.firebaseQueryTrackers) {
                // Classes are compared by reference and ids with equals; a match only bumps the
                // stored tracker's count, and the incoming tracker is dropped without attaching
                // listeners.
                if (existingFirebaseQueryTracker.returnedObjectType == firebaseQueryTracker.returnedObjectType &&
                        existingFirebaseQueryTracker.idToQueryByObjectType == firebaseQueryTracker.idToQueryByObjectType &&
                        existingFirebaseQueryTracker.idToQueryBy.equals(firebaseQueryTracker.idToQueryBy)) {
                    alreadyExists = true;
                    existingFirebaseQueryTracker.timesRequested += 1;
                }
            }

            if (alreadyExists == false) {
                // A tracker whose firebaseQuery() returns null is neither stored nor counted, so
                // it never takes part in the all-answered check.
                if (firebaseQueryTracker.firebaseQuery() != null) {
                    Query query = firebaseQueryTracker.firebaseQuery();

                    // Starting at 1 means stopTrackingObjects detaches the listeners only after it
                    // has been called as many times as the tracker was started.
                    firebaseQueryTracker.timesRequested = 1;
                    this.firebaseQueryTrackers.add(firebaseQueryTracker);

                    // Multi-result queries also get child events for later incremental changes;
                    // single-returning queries rely on the value listener alone.
                    if (firebaseQueryTracker.queryIsSingleReturning() == false) {
                        ChildEventListener childEventListener = new ChildEventListener() {
                            @Override
                            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                                // Child events are ignored until the value listener has delivered
                                // its first snapshot, which loads the existing children in bulk;
                                // this keeps the children already present at attach time from
                                // being handled twice.
                                if (firebaseQueryTracker.initialResponseReturned == true) {
                                    try {
                                        // The object is built reflectively through a public
                                        // constructor taking a DataSnapshot; a type without one
                                        // throws, and the exception is logged and the child
                                        // skipped.
                                        Constructor<?> cons = firebaseQueryTracker.returnedObjectType.getConstructor(DataSnapshot.class);
                                        Object object = cons.newInstance(dataSnapshot);

                                        // The lookup creates and registers the holder for this
                                        // type on first use.
                                        FirebaseObjectsHolder firebaseObjectsHolder = firebaseObjectsHolderFor(firebaseQueryTracker.returnedObjectType);
                                        if (firebaseObjectsHolder != null) {
                                            firebaseObjectsHolder.addObject((FirebaseObject) object);
                                        }
                                    } catch (Exception e) { Log.e("RelevantObjects", "Unable to hold " + dataSnapshot.getKey(), e); }

                                    // Any single child change re-runs the relationship pass over
                                    // every object in every holder.
                                    updateRelationshipsIfAllTrackersHaveInitialResponse();
                                }
                            }

                            @Override
                            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                                if (firebaseQueryTracker.initialResponseReturned == true) {
                                    try {
                                        Constructor<?> cons = firebaseQueryTracker.returnedObjectType.getConstructor(DataSnapshot.class);
                                        Object object = cons.newInstance(dataSnapshot);

                                        FirebaseObjectsHolder firebaseObjectsHolder = firebaseObjectsHolderFor(firebaseQueryTracker.returnedObjectType);
                                        if (firebaseObjectsHolder != null) {
                                            firebaseObjectsHolder.updateObject((FirebaseObject) object);
                                        }
                                    } catch (Exception e) { Log.e("RelevantObjects", "Unable to hold " + dataSnapshot.getKey(), e); }

                                    updateRelationshipsIfAllTrackersHaveInitialResponse();
                                }
                            }

                            @Override
                            public void onChildRemoved(DataSnapshot dataSnapshot) {
                                if (firebaseQueryTracker.initialResponseReturned == true) {
                                    try {
                                        Constructor<?> cons = firebaseQueryTracker.returnedObjectType.getConstructor(DataSnapshot.class);
                                        Object object = cons.newInstance(dataSnapshot);

                                        FirebaseObjectsHolder firebaseObjectsHolder = firebaseObjectsHolderFor(firebaseQueryTracker.returnedObjectType);
                                        if (firebaseObjectsHolder != null) {
                                            firebaseObjectsHolder.removeObject((FirebaseObject) object);
                                        }
                                    } catch (Exception e) { Log.e("RelevantObjects", "Unable to hold " + dataSnapshot.getKey(), e); }

                                    updateRelationshipsIfAllTrackersHaveInitialResponse();
                                }
                            }

                            // Moves are ignored, and query cancellation is handled by the value
                            // listener's onCancelled, which marks the tracker as answered.
                            @Override
                            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        };

                        query.addChildEventListener(childEventListener);
                        firebaseQueryTracker.childEventListener = childEventListener;
                    }

                    ValueEventListener valueEventListener =new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // For a single-returning query the whole snapshot is one object, added
                            // or updated on every value event; build failures here are swallowed
                            // without a log entry.
                            if (firebaseQueryTracker.queryIsSingleReturning() == true) {
                                try {
                                    Log.d("OVERALL SPEED", "FINISH - " + firebaseQueryTracker.toString());
                                    Constructor<?> cons = firebaseQueryTracker.returnedObjectType.getConstructor(DataSnapshot.class);
                                    Object object = cons.newInstance(dataSnapshot);

                                    FirebaseObjectsHolder firebaseObjectsHolder = firebaseObjectsHolderFor(firebaseQueryTracker.returnedObjectType);
                                    if (firebaseObjectsHolder != null) {
                                        firebaseObjectsHolder.addOrUpdateObject((FirebaseObject) object);
                                    }
                                } catch (Exception e) {}

                            } else if (firebaseQueryTracker.initialResponseReturned == false) {
                                for (DataSnapshot objectSnapshot : dataSnapshot.getChildren()) {
                                    try {
                                        Constructor<?> cons = firebaseQueryTracker.returnedObjectType.getConstructor(DataSnapshot.class);
                                        Object object = cons.newInstance(objectSnapshot);

                                        FirebaseObjectsHolder firebaseObjectsHolder = firebaseObjectsHolderFor(firebaseQueryTracker.returnedObjectType);
                                        if (firebaseObjectsHolder != null) {
                                            firebaseObjectsHolder.addOrUpdateObject((FirebaseObject) object);
                                        }
                                    } catch (Exception e) { Log.e("RelevantObjects", "Unable to hold " + objectSnapshot.getKey(), e); }
                                }
                            }

                            // Marking the tracker as answered after any snapshot is what lets
                            // child events through and lets the initial load complete.
                            firebaseQueryTracker.setInitialResponseReturnedBoolean(true);
                            updateRelationshipsIfAllTrackersHaveInitialResponse();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.d("OVERALL SPEED", "CANCELLED - " + firebaseQueryTracker.toString() + " " + databaseError);
                            // A cancelled query still counts as answered, so one failing query
                            // cannot hold back the initial-load report for good.
                            firebaseQueryTracker.setInitialResponseReturnedBoolean(true);
                            updateRelationshipsIfAllTrackersHaveInitialResponse();
                        }
                    };

                    Log.d("OVERALL SPEED", "START - " + firebaseQueryTracker.toString());
                    // The query and listeners are stored on the tracker so stopTrackingObjects can
                    // detach the same listener instances later.
                    query.addValueEventListener(valueEventListener);
                    firebaseQueryTracker.query = query;
                    firebaseQueryTracker.valueEventListener = valueEventListener;
                }
            }
        }
    }

    /**
     * Each given tracker decrements the count of its stored match; at zero, both listeners are
     * detached and the stored tracker is dropped. Objects already loaded into holders are left in
     * place.
     */
    void stopTrackingObjects(ArrayList<FirebaseQueryTracker> firebaseQueryTrackers) {
        for (FirebaseQueryTracker stoppedFirebaseQueryTracker : firebaseQueryTrackers) {
            for (FirebaseQueryTracker firebaseQueryTracker : this.firebaseQueryTrackers) {
                if (firebaseQueryTracker.returnedObjectType == stoppedFirebaseQueryTracker.returnedObjectType &&
                        firebaseQueryTracker.idToQueryByObjectType == stoppedFirebaseQueryTracker.idToQueryByObjectType &&
                        firebaseQueryTracker.idToQueryBy.equals(stoppedFirebaseQueryTracker.idToQueryBy)) {
                    firebaseQueryTracker.timesRequested -= 1;

                    if (firebaseQueryTracker.timesRequested == 0) {
                        // Resetting the flag means that if this instance is passed to
                        // startTrackingObjects again, its child events stay gated until a fresh
                        // value snapshot arrives.
                        firebaseQueryTracker.initialResponseReturned = false;
                        firebaseQueryTracker.query.removeEventListener(firebaseQueryTracker.valueEventListener);
                        if (firebaseQueryTracker.childEventListener != null) {
                            firebaseQueryTracker.query.removeEventListener(firebaseQueryTracker.childEventListener);
                        }
                        this.firebaseQueryTrackers.remove(firebaseQueryTracker);
                    }
                    // Leaving the inner loop right after the match also avoids iterating a list
                    // that has just had an element removed, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    //endregion

    //region Finding nested relationships for firebase objects to track

    public void startTrackingAnyNeededRelationshipsForObjectAdded(FirebaseObject firebaseObject, Class firebaseObjectType) {
        // Discovery runs only with deep tracking on and when the object does not already report
        // all its denormalized relationships; outer properties spawn trackers and inner properties
        // are scanned recursively.
        if (this.trackDeeperIntoObjects == true && firebaseObject.containsAllDenormalizedRelationshipObjects() == false) {
                try {
                    // The property lists come from static methods on the object's class, invoked
                    // with a null receiver; if either is missing the whole outer pass is skipped
                    // and logged.
                    String[] array1 = (String[]) firebaseObjectType.getMethod("outerRelationshipProperties").invoke(null);
                    String[] array2 = (String[]) firebaseObjectType.getMethod("outerPotentiallyDenormalizedRelationshipProperties").invoke(null);
                    // ArrayUtils.addAll accepts a null array on either side and returns a copy of
                    // the other, so a method returning null just contributes nothing.
                    String[] array = ArrayUtils.addAll(array1, array2);
                    for (String relationshipProperty : array) {
                        try {
                            // getDeclaredField finds only fields declared on this exact class, not
                            // inherited ones; a missing field is logged and that property skipped.
                            Field field = firebaseObjectType.getDeclaredField(relationshipProperty);
                            field.setAccessible(true);
                            Object value = field.get(firebaseObject);

                            // Outer relationships map object ids to loaded objects, with null
                            // meaning not loaded yet. For example {"a1": null, "b2": obj} starts
                            // one tracker, for "a1". Each repeat discovery of the same id bumps
                            // the existing tracker's count.
                            if (value != null && value instanceof HashMap) {
                                HashMap<String, FirebaseObject> relationshipDict = (HashMap<String, FirebaseObject>)value;
                                for (String relationshipObjectId : relationshipDict.keySet()) {
                                    if (relationshipDict.get(relationshipObjectId) == null) {
                                        Class relationshipObjectType = (Class)firebaseObjectType.getMethod("relationshipObjectType", String.class).
                                                invoke(null, relationshipProperty);

                                        ArrayList<FirebaseQueryTracker> firebaseQueryTrackers = new ArrayList<FirebaseQueryTracker>();
                                        FirebaseQueryTracker firebaseQueryTracker = new FirebaseQueryTracker(relationshipObjectType,
                                                (Class<FirebaseObject>)relationshipObjectType, relationshipObjectId);
                                        firebaseQueryTrackers.add(firebaseQueryTracker);

                                        // Each unresolved id goes through startTrackingObjects on
                                        // its own one-element list, which also replaces
                                        // incomingFirebaseQueryTrackers.
                                        startTrackingObjects(firebaseQueryTrackers);

                                    }
                                }

                            } else if (value != null && value instanceof ArrayList) {
                                ArrayList<HashMap<String, FirebaseObject>> relationshipDictArray = (ArrayList<HashMap<String, FirebaseObject>>)value;

                                for (HashMap<String, FirebaseObject> relationshipDict : relationshipDictArray) {
                                    for (String relationshipObjectId : relationshipDict.keySet()) {
                                        if (relationshipDict.get(relationshipObjectId) == null) {
                                            Class relationshipObjectType = (Class)firebaseObjectType.getMethod("relationshipObjectType", String.class).
                                                    invoke(null, relationshipProperty);

                                            ArrayList<FirebaseQueryTracker> firebaseQueryTrackers = new ArrayList<FirebaseQueryTracker>();
                                            FirebaseQueryTracker firebaseQueryTracker = new FirebaseQueryTracker(relationshipObjectType,
                                                    (Class<FirebaseObject>)relationshipObjectType, relationshipObjectId);
                                            firebaseQueryTrackers.add(firebaseQueryTracker);

                                            startTrackingObjects(firebaseQueryTrackers);

                                        }
                                    }
                                }
                            }
                        } catch (Exception e) { Log.e("RelevantObjects", "Unable to track " + relationshipProperty + " of " + firebaseObject.key, e); }
                    }
                } catch (Exception e) { Log.e("RelevantObjects", "Unable to track the relationships of " + firebaseObject.key, e); }

                try {
                    // Inner properties hold embedded objects rather than ids; this pass has its
                    // own try, so it still runs when the outer pass failed.
                    String[] array1 = (String[]) firebaseObjectType.getMethod("innerRelationshipProperties").invoke(null);
                    String[] array2 = (String[]) firebaseObjectType.getMethod("innerSharedRelationshipProperties").invoke(null);
                    String[] array = ArrayUtils.addAll(array1, array2);

                    for (String relationshipProperty : array) {
                        try {
                            Field field = firebaseObjectType.getDeclaredField(relationshipProperty);
                            field.setAccessible(true);
                            Object value = field.get(firebaseObject);

                            // instanceof is false for null, so empty inner fields are skipped.
                            if (value instanceof FirebaseObject) {
                                FirebaseObject innerFirebaseObject = (FirebaseObject) value;

                                Class relationshipObjectType = (Class)firebaseObjectType.getMethod("relationshipObjectType", String.class).
                                        invoke(null, relationshipProperty);

                                // Recursing with the type named by relationshipObjectType lets
                                // references held by embedded objects start trackers too.
                                startTrackingAnyNeededRelationshipsForObjectAdded(innerFirebaseObject, relationshipObjectType);
                            } else if (value instanceof ArrayList) {
                                ArrayList<FirebaseObject> innerFirebaseObjects = (ArrayList<FirebaseObject>) value;

                                for (FirebaseObject innerFirebaseObject : innerFirebaseObjects) {
                                    Class relationshipObjectType = (Class) firebaseObjectType.getMethod("relationshipObjectType", String.class).
                                            invoke(null, relationshipProperty);

                                    startTrackingAnyNeededRelationshipsForObjectAdded(innerFirebaseObject, relationshipObjectType);
                                }
                            }
                        } catch (Exception e) { Log.e("RelevantObjects", "Unable to track " + relationshipProperty + " of " + firebaseObject.key, e); }
                    }
                } catch (Exception e) { Log.e("RelevantObjects", "Unable to track the relationships of " + firebaseObject.key, e); }
        }
    }

    //endregion

    //region Finding and creating FirebaseObjectsHolders

    FirebaseObjectsHolder firebaseObjectsHolderFor(Class<FirebaseObject> objectType) {
        // Looks up this type's holder through the static helper and, on a miss, creates one, wires
        // in the shared activity listener and registers it.
        FirebaseObjectsHolder firebaseObjectsHolder = FirebaseObjectsHolder.firebaseObjectsHolderFor(objectType,
                this.firebaseObjectsHolders);
        if (firebaseObjectsHolder == null) {
            firebaseObjectsHolder = new FirebaseObjectsHolder(objectType);
            // Wiring the listener here is what makes objects added to any new holder feed
            // relationship discovery.
            firebaseObjectsHolder.allActivityListener = this.firebaseObjectsHolderAllActivityListener;

            this.firebaseObjectsHolders.add(firebaseObjectsHolder);

            // Before the initial load is reported, new holders are instead delivered as part of
            // the list in the initial-load callback.
            if (this.didFinishInitialLoadReported == true) {
                if (this.listener != null) {
                    this.listener.relevantFirebaseObjectsHelperDidAddFirebaseObjectsHolderAfterInitialLoad(firebaseObjectsHolder, this);
                }
            }
        }
        return firebaseObjectsHolder;
    }

    //endregion

    //region Updating relationships after starting to track a type of object

    public void updateRelationshipsIfAllTrackersHaveInitialResponse() {
        // Trackers spawned by discovery are in this list too, so the initial load waits for
        // referenced objects as well; an empty tracker list counts as all answered.
        Boolean allFirebaseQueryTrackersInitialResponseReturned = true;
        for (FirebaseQueryTracker firebaseQueryTracker : this.firebaseQueryTrackers) {
            if (firebaseQueryTracker.initialResponseReturned == false) {
                allFirebaseQueryTrackersInitialResponseReturned = false;
            }
        }

        if (allFirebaseQueryTrackersInitialResponseReturned == true) {

            // Iterating a copy is needed because resolving relationships calls
            // firebaseObjectsHolderFor, which can add holders to the live list mid-loop.
            ArrayList<FirebaseObjectsHolder> firebaseObjectsHoldersCopy = new ArrayList<>();
            firebaseObjectsHoldersCopy.addAll(this.firebaseObjectsHolders);

            for (FirebaseObjectsHolder firebaseObjectsHolder : firebaseObjectsHoldersCopy) {
                for (FirebaseObject firebaseObject : firebaseObjectsHolder.allObjects()) {

                    Boolean anyChanges = false;

                    if (this.anyChangesAfterUpdatingRelationshipsForObject(firebaseObjectsHolder.objectType, firebaseObject) == true) {
                        anyChanges = true;
                    }

                    if (anyChanges == true) {
                        // Only objects whose relationship fields were actually replaced, directly
                        // or in embedded objects, are reported to their holder.
                        firebaseObjectsHolder.objectWasUpdated(firebaseObject);
                    }
                }
            }
            
            // Reported once, with the live holder list rather than the copy, so holders created
            // during this pass are included.
            if (this.didFinishInitialLoadReported == false) {
                if (this.listener != null) {
                    this.listener.relevantFirebaseObjectsHelperDidFinishInitialLoad(this.firebaseObjectsHolders, this);
                }
                
                this.didFinishInitialLoadReported = true;
            }
        }
    }

    /**
     * Rebuilds one relationship map from the holder for the relationship type. Only the first key
     * in the old map's HashMap iteration order carries over, so the result has zero or one entry.
     * For example {"u7": null} becomes {"u7": obj} if the holder has u7, and stays {"u7": null}
     * otherwise; an empty map stays empty.
     */
    public HashMap<String, Object> newRelationshipDict(HashMap<String, Object> oldRelationshipDict, Class<FirebaseObject> relationshipObjectType, FirebaseObject firebaseObject, String relationshipProperty) {
        HashMap<String, Object> newRelationshipDict = new HashMap<String, Object>();

        // Creates the holder if none exists yet, which after the initial load also triggers the
        // new-holder callback.
        FirebaseObjectsHolder firebaseObjectsHolderForRelationship = this.firebaseObjectsHolderFor(relationshipObjectType);

        if (!oldRelationshipDict.isEmpty() && oldRelationshipDict.keySet().toArray()[0] != null) {
            String relationshipObjectId = (String)oldRelationshipDict.keySet().toArray()[0];

            if (firebaseObjectsHolderForRelationship.objectsDict.get(relationshipObjectId) != null) {
                newRelationshipDict.put(relationshipObjectId, firebaseObjectsHolderForRelationship.objectsDict.get(relationshipObjectId));
            } else {
                newRelationshipDict.put(relationshipObjectId, null);
            }
        }

        return newRelationshipDict;
    }

    /**
     * Rewrites outer relationship fields with objects resolved from the holders and recurses into
     * inner embedded objects, returning true if any field here or below was replaced. Unlike
     * discovery, it is not gated by trackDeeperIntoObjects.
     */
    public Boolean anyChangesAfterUpdatingRelationshipsForObject(Class<FirebaseObject> firebaseObjectType, FirebaseObject firebaseObject) {
        Boolean anyChanges = false;

        try {
            String[] array1 = (String[]) firebaseObjectType.getMethod("outerRelationshipProperties").invoke(null);
            String[] array2 = (String[]) firebaseObjectType.getMethod("outerPotentiallyDenormalizedRelationshipProperties").invoke(null);
            String[] array = ArrayUtils.addAll(array1, array2);
            for (String relationshipProperty : array) {
                // This lookup sits outside the per-property try, so a failure here abandons the
                // remaining outer properties.
                Class relationshipObjectType = (Class)firebaseObjectType.getMethod("relationshipObjectType", String.class).invoke(null, relationshipProperty);
                try {
                    Field field = firebaseObjectType.getDeclaredField(relationshipProperty);
                    field.setAccessible(true);
                    Object value = field.get(firebaseObject);

                    if (value != null && value instanceof HashMap) {
                        HashMap<String, Object> oldRelationshipDict = (HashMap<String, Object>)value;
                        HashMap<String, FirebaseObject> newRelationshipDict = (HashMap<String, FirebaseObject>) (HashMap) this.newRelationshipDict(oldRelationshipDict, relationshipObjectType, firebaseObject, relationshipProperty);

                        // Equals iterates through all keys and values (consistent for a hashmap)
                        if (newRelationshipDict.equals(oldRelationshipDict) == false) {
                            // The field is reassigned only when the map differs, so unchanged
                            // objects are not reported as updated.
                            field.set(firebaseObject, newRelationshipDict);
                            anyChanges = true;
                        }
                    } else if (value != null && value instanceof ArrayList) {
                        // A list-valued property is rebuilt element by element and replaced as a
                        // whole only if at least one map differs.
                        ArrayList<HashMap<String, Object>> relationshipDictArray = (ArrayList<HashMap<String, Object>>)value;
                        ArrayList<HashMap<String, FirebaseObject>> newRelationshipDictArray = new ArrayList<HashMap<String, FirebaseObject>>();
                        Boolean localAnyChanges = false;

                        for (HashMap<String, Object> oldRelationshipDict : relationshipDictArray) {
                            HashMap<String, FirebaseObject> newRelationshipDict = (HashMap<String, FirebaseObject>) (HashMap) this.newRelationshipDict(oldRelationshipDict, relationshipObjectType, firebaseObject, relationshipProperty);

                            newRelationshipDictArray.add(newRelationshipDict);

                            // Equals iterates through all keys and values (consistent for a hashmap)
                            if (newRelationshipDict.equals(oldRelationshipDict) == false) {
                                localAnyChanges = true;
                            }
                        }
                        if (localAnyChanges == true) {
                            field.set(firebaseObject, newRelationshipDictArray);
                            anyChanges = true;
                        }
                    }
                } catch (Exception e) { }
            }
        } catch (Exception e) { }


        try {
            String[] array1 = (String[]) firebaseObjectType.getMethod("innerRelationshipProperties").invoke(null);
            String[] array2 = (String[]) firebaseObjectType.getMethod("innerSharedRelationshipProperties").invoke(null);
            String[] array = ArrayUtils.addAll(array1, array2);

            for (String relationshipProperty : array) {
                try {
                    Field field = firebaseObjectType.getDeclaredField(relationshipProperty);
                    field.setAccessible(true);
                    Object value = field.get(firebaseObject);

                    // Embedded objects are updated in place, so a change found inside them is
                    // enough to report the containing object as updated.
                    if (value != null && value instanceof FirebaseObject) {
                        FirebaseObject innerFirebaseObject = (FirebaseObject) value;

                        Class relationshipObjectType = (Class)firebaseObjectType.getMethod("relationshipObjectType", String.class).invoke(null, relationshipProperty);

                        if (this.anyChangesAfterUpdatingRelationshipsForObject(relationshipObjectType, innerFirebaseObject) == true) {
                            anyChanges = true;
                        }
                    } else if (value != null && value instanceof ArrayList) {
                        ArrayList<FirebaseObject> innerFirebaseObjects = (ArrayList<FirebaseObject>) value;
                        for (FirebaseObject innerFirebaseObject : innerFirebaseObjects) {
                            // The relationship type is looked up again for every element, and a
                            // failure abandons the rest of the list for this property.
                            Class relationshipObjectType = (Class)firebaseObjectType.getMethod("relationshipObjectType", String.class).invoke(null, relationshipProperty);

                            if (this.anyChangesAfterUpdatingRelationshipsForObject(relationshipObjectType, innerFirebaseObject) == true) {
                                anyChanges = true;
                            }
                        }
                    }
                } catch (Exception e) { }
            }
        } catch (Exception e) { }

        // True if any outer field of this object or of any object embedded in it was replaced.
        return anyChanges;
    }

    //endregion
}
