package com.dorsavia.eventcast.model.firebase_objects.indexes;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;
import com.dorsavia.eventcast.model.firebase_objects.objects.ToDo;

import java.io.IOError;
import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public class User_ToDo extends FirebaseObject implements Serializable {

    @Override
    protected void finalize() throws Throwable { super.finalize(); }

    public static String objectVersion() { return FirebaseObject.objectVersion(); }
    public static String objectClassVersion() { return FirebaseObject.objectClassVersion(); }

    // Codeable properties
    public String userId;
    public String toDoId;
    public Boolean completed;

    // Relationship properties
    /// Outer
    public static String[] outerDenormalizedRelationshipProperties() {
        // "containedToDo" is kept as an embedded copy and is the only property that
        // relationshipObjectType resolves.
        return new String[] {"containedToDo"};
    }

    // Mapping methods

    public static Class relationshipObjectType (String relationshipProperty){
        switch (relationshipProperty) {
            case "containedToDo": return ToDo.class;
            // Names other than "containedToDo" get null.
            default: return null;
        }
    }

    ///// Denormalization methods
    public ToDo containedToDo;

    // Constructor methods
    public User_ToDo(DataSnapshot rootSnapshot) {
        super(rootSnapshot);

        key = rootSnapshot.getKey();
        // The node path comes from removing the root URL, which is matched as a regex, from the
        // ref URL.
        refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");

        DataSnapshot currentSnapshot = rootSnapshot.child(objectVersion()).child("_current");
        if (currentSnapshot.getValue() instanceof Map<?, ?>) {
            // userId property
            userId = rootSnapshot.getRef().getParent().getParent().getKey();

            // toDoId property
            toDoId = rootSnapshot.getKey();

            // Codeable properties
            /// completed property
            completed = currentSnapshot.child("completed").getValue() instanceof Boolean ? (Boolean) Objects.requireNonNull((Map<?, ?>) currentSnapshot.getValue()).get("completed") : null;

            // Denormalized properties
            if (currentSnapshot.child("containedToDo").getValue() instanceof Map<?, ?>) {
                try { containedToDo = new ToDo(currentSnapshot.child("containedToDo")); } catch (IOError ignored) {}
            }

        } else {
            // Only a map-valued "_current" node avoids this.
            throw new Error("Unable to construct: " + this.getClass().getName());
        }
    }

}
