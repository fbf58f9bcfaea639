/*
 * Keeps a key-indexed set of objects of one exact class and tells up to two listeners when an
 * object is added, replaced or removed. Every mutating method first checks `object.getClass() ==
 * objectType`, so objects of any other class, subclasses included, are ignored without notice. The
 * all-activity listener hears every change. The completed listener hears adds and updates only
 * when the object reports `containsAllDenormalizedRelationshipObjects()`, but it hears every
 * removal. `addOrUpdateObject` routes to `updateObject` or `addObject` depending on whether the
 * key is already stored.
 */
package com.dorsavia.eventcast.helpers.relevant_firebase_objects_helper;

import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseObjectsHolder {
	/**
	 * Holds one object per key, indexed by `object.key`; a later put for the same key replaces the
	 * earlier object.
	 */
	public HashMap<String, FirebaseObject> objectsDict = new HashMap<String, FirebaseObject>();
    /**
     * Compared by identity with each incoming object's runtime class.
     */
    public Class<FirebaseObject> objectType;
	/**
	 * Add and update callbacks here fire only for objects whose denormalized relationship objects
	 * are all present; remove callbacks fire unconditionally.
	 */
	public interface FirebaseObjectsHolderCompletedActivityListener {
		public void firebaseObjectsHolderDidAddObject(FirebaseObject object,
			FirebaseObjectsHolder firebaseObjectsHolder);
		public void firebaseObjectsHolderDidUpdateObject(FirebaseObject oldObject,
			FirebaseObject newObject, FirebaseObjectsHolder firebaseObjectsHolder);
		public void firebaseObjectsHolderDidRemoveObject(FirebaseObject object,
			FirebaseObjectsHolder firebaseObjectsHolder);
	}
	public FirebaseObjectsHolderCompletedActivityListener completedActivityListener;
	
	/**
	 * Receives every add, update and remove, whether the object is complete or not.
	 */
	public interface FirebaseObjectsHolderAllActivityListener {
		public void firebaseObjectsHolderDidAddObject(FirebaseObject object,
		FirebaseObjectsHolder firebaseObjectsHolder);
	public void firebaseObjectsHolderDidUpdateObject(FirebaseObject oldObject,
		FirebaseObject newObject, FirebaseObjectsHolder firebaseObjectsHolder);
	public void firebaseObjectsHolderDidRemoveObject(FirebaseObject object,
		FirebaseObjectsHolder firebaseObjectsHolder);
	}
	public FirebaseObjectsHolderAllActivityListener allActivityListener;

	/**
	 * Builds a new list from the map's values on each call, in HashMap iteration order rather than
	 * insertion order. An empty holder gives an empty list, and editing the list leaves the map
	 * untouched, though the objects themselves are shared.
	 */
	public ArrayList<FirebaseObject> allObjects() {
		ArrayList<FirebaseObject> allObjects = new ArrayList<FirebaseObject>();
		Iterator it = this.objectsDict.entrySet().iterator();
    	while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry)it.next();
        	FirebaseObject object = (FirebaseObject) pairs.getValue();
			allObjects.add(object);
    	}
		return allObjects;
	}

    public FirebaseObjectsHolder(Class firebaseObjectClass) {
		this.objectType = firebaseObjectClass;
	}
	/**
	 * Finds the first holder whose `objectType` is the same Class instance, or returns null when
	 * none matches or the list is empty.
	 */
	public static FirebaseObjectsHolder firebaseObjectsHolderFor(Class firebaseObjectClass,
        ArrayList<FirebaseObjectsHolder> firebaseObjectsHolders) {
        boolean found = false;
		FirebaseObjectsHolder foundHolder = null;
		for (FirebaseObjectsHolder firebaseObjectsHolder : firebaseObjectsHolders) {
            if (firebaseObjectsHolder.objectType == firebaseObjectClass) {
				found = true;
				foundHolder = firebaseObjectsHolder;
				break;
			}
		}
        if (found == true) {
			return foundHolder;
		} else {
			return null;
		}
	}
	/**
	 * Ignores `this` and copies the given holder into a new one with the same type and a new
	 * HashMap holding the same entries. Later adds or removes on one holder do not reach the
	 * other, but both hold the same FirebaseObject instances. Listeners are not carried over, so
	 * the copy notifies no one until they are set.
	 */
	public FirebaseObjectsHolder copyFirebaseObjectsHolder(FirebaseObjectsHolder
        oldFirebaseObjectsHolder) {
        FirebaseObjectsHolder newFirebaseObjectsHolder = new FirebaseObjectsHolder(oldFirebaseObjectsHolder.objectType);
		newFirebaseObjectsHolder.objectsDict = new HashMap<String, FirebaseObject>(oldFirebaseObjectsHolder.objectsDict);
		return newFirebaseObjectsHolder;
	} 
    /**
     * Stores the object only when its key is absent; a second add with an existing key is dropped
     * without any notification. `object` must be non-null, since `getClass()` is called on it.
     */
    public void addObject(FirebaseObject object) {
        if (object.getClass() == this.objectType) {
            FirebaseObject currentObject = objectsDict.get(object.key);
			if (currentObject == null) {
				objectsDict.put(object.key, object);
				// An incomplete object is still stored but reaches only the all-activity listener
				// here. If a complete version later goes through `updateObject`, the completed
				// listener sees it as an update, not an add.
				if (object.containsAllDenormalizedRelationshipObjects() && this.completedActivityListener
             != null) {
                this.completedActivityListener.firebaseObjectsHolderDidAddObject(object,
                     this);
				}
				if (this.allActivityListener != null) {
                this.allActivityListener.firebaseObjectsHolderDidAddObject(object, this);
				}
			}	
		}
	}
	/**
	 * Removes by key and does nothing when the key is absent. Listeners receive the object passed
	 * in, which may be a different instance from the stored one that shared its key.
	 */
	public void removeObject(FirebaseObject object) {
        if (object.getClass() == this.objectType) {
            if (this.objectsDict.get(object.key) != null) {
				this.objectsDict.remove(object.key);					
				// No completeness check on removal, so this listener can be told of the removal of
				// an object it was never told was added.
				if (this.completedActivityListener != null) {
                this.completedActivityListener.firebaseObjectsHolderDidRemoveObject(object,
                     this);
				}
				if (this.allActivityListener != null) {
                this.allActivityListener.firebaseObjectsHolderDidRemoveObject(object, this);
				}
			}				
			
		}
	}
	/**
	 * Stores the object unconditionally and reports an update. If the key was not present,
	 * `oldObject` is null and listeners get an update with a null old object rather than an add.
	 */
	public void objectWasUpdated(FirebaseObject object) {
		if (object.getClass() == this.objectType) {
            FirebaseObject oldObject = this.objectsDict.get(object.key);
            this.objectsDict.put(object.key, object);
            if (object.containsAllDenormalizedRelationshipObjects() && this.completedActivityListener
                 != null) {
                this.completedActivityListener.firebaseObjectsHolderDidUpdateObject(oldObject,
                     object, this);
			}
			if (this.allActivityListener != null) {
                this.allActivityListener.firebaseObjectsHolderDidUpdateObject(oldObject, object, this);
			}
		}
	}
    public void updateObject(FirebaseObject object) {
        if (object.getClass() == this.objectType) {
            FirebaseObject oldObject = this.objectsDict.get(object.key);
			this.objectsDict.put(object.key, object);
            if (object.containsAllDenormalizedRelationshipObjects() && this.completedActivityListener
                 != null) {
                this.completedActivityListener.firebaseObjectsHolderDidUpdateObject(oldObject,
                     object, this);
				}
				if (this.allActivityListener != null) {
                this.allActivityListener.firebaseObjectsHolderDidUpdateObject(oldObject, object, this);
				}
		}
	}
	/**
	 * For example, with key k already stored, the call goes to `updateObject` and listeners get
	 * the old and new objects; with k absent, it goes to `addObject`.
	 */
	public void addOrUpdateObject(FirebaseObject object) {
		if (object.getClass() == this.objectType) {
			FirebaseObject oldObject = this.objectsDict.get(object.key);
			if (oldObject != null) {
				updateObject(object);
			} else {
				this.addObject(object);
			}
		}
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
