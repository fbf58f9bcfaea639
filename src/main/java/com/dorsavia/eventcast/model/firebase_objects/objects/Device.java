/*
 * Wraps a database snapshot as a device record, keeping its key and path and refusing snapshots
 * whose versioned current content is not a map.
 */
package com.dorsavia.eventcast.model.firebase_objects.objects;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;

import java.io.Serializable;
import java.util.Map;

public class Device extends FirebaseObject implements Serializable {

    public static String objectVersion() {
        return "_v1_0";
    }

    public static String objectClassVersion() {
        return "_v1_0";
    }

    public Device(DataSnapshot dataSnapshot) {
        super(dataSnapshot);
        key = dataSnapshot.getKey();
        // Removes the root reference text from the full reference, leaving only the path below the
        // root, such as /devices/abc.
        refExtension = dataSnapshot.getRef().toString().replaceAll(dataSnapshot.getRef().getRoot().toString(), "");
        DataSnapshot contentSnapshot = dataSnapshot.child(objectVersion())
                .child("_current");
        // A missing node or a scalar value fails this check and throws an Error.
        if (contentSnapshot.getValue() instanceof Map) {
            // valid
        } else {
            // unable to construct
            throw new Error("Unable to construct: " + this.getClass().getName());
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
