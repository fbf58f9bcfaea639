/*
 * Models a database-backed object that carries an optional display condition. Both constructors
 * only hand off to FirebaseObject. The static method lists two outer relationship properties that
 * may be stored either as ids or as embedded copies.
 */
package com.dorsavia.eventcast.model.firebase_objects;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.Condition;

import java.io.Serializable;

public class DisplayObject extends FirebaseObject implements Serializable {

    @Override
    protected void finalize() throws Throwable { super.finalize(); }

    // Codeable properties
    public Condition displayCondition;

    // Relationship properties
    /// Outer
    public static String[] outerPotentiallyDenormalizedRelationshipProperties() {
        return new String[]{"userSettingPromptsDictArray", "userSettingsDictArray"};
    }

    // Constructor methods
    public DisplayObject() {
        super();
    }

    public DisplayObject(DataSnapshot rootSnapshot) {
        super(rootSnapshot);
    }
}
