/*
 * Wraps one app-user index node read from a DataSnapshot. appId and userId come only from the
 * node's path, and the "_current" payload under objectVersion() is only checked to be a map. For a
 * node at /x/A/y/U, appId is A and userId is U. If that payload is absent, construction throws an
 * Error.
 */
package com.dorsavia.eventcast.model.firebase_objects.indexes;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;

import java.io.Serializable;
import java.util.Map;

public class App_User extends FirebaseObject implements Serializable {

    @Override
    protected void finalize() throws Throwable { super.finalize(); }

    public static String objectVersion() { return FirebaseObject.objectVersion(); }
    public static String objectClassVersion() { return FirebaseObject.objectClassVersion(); }

    // Codeable properties
    public String appId;
    public String userId;

    // Constructor methods
    public App_User(DataSnapshot rootSnapshot) {
        super(rootSnapshot);

        key = rootSnapshot.getKey();
        // The ref URL minus the root URL gives the path. The root string is used as a regex
        // pattern by replaceAll.
        refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");

        DataSnapshot currentSnapshot = rootSnapshot.child(objectVersion()).child("_current");
        if (currentSnapshot.getValue() instanceof Map<?, ?>) {
            // appId property
            appId = rootSnapshot.getRef().getParent().getParent().getKey();

            // userId property
            userId = rootSnapshot.getKey();

        } else {
            throw new Error("Unable to construct: " + this.getClass().getName());
        }
    }

}
