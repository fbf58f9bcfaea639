/*
 * Wraps one program record from a Firebase Realtime Database snapshot, storing its key and its
 * path below the database root and checking that data exists under "_v1_0/_current". No fields are
 * read from that data.
 */
package com.dorsavia.eventcast.model.firebase_objects.objects;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;

import java.io.Serializable;
import java.util.Map;

public class Program extends FirebaseObject implements Serializable {

    public static String objectVersion() {
        return "_v1_0";
    }
    public static String objectClassVersion() { return "_v1_0"; }


    
    public Program(DataSnapshot objectSnapshot) {
        super(objectSnapshot);
        this.key = objectSnapshot.getKey();

        String ref = objectSnapshot.getRef().toString();
        String root = objectSnapshot.getRef().getRoot().toString();
        this.refExtension = ref.replaceAll(root, "");

        DataSnapshot curr_obj = objectSnapshot.child(this.objectVersion()).child("_current");

        // Construction stops with an unchecked Error when the current data is missing or is not a
        // map.
        if (!(curr_obj.getValue() instanceof Map<?, ?>)) {
            throw new Error("Unable to construct: " + this.getClass().getName());
        }


    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
