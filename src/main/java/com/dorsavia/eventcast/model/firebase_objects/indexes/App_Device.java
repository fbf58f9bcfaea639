/*
 * Builds a read-only view of one app-device index node from a DataSnapshot. It reads the payload
 * under the objectVersion() child's "_current" node. It derives appId and deviceId from the node's
 * location rather than its contents, and it reads userId and token from the payload map. If the
 * payload is missing or not a map, construction fails with an Error, so callers get either a
 * filled object or no object.
 */
package com.dorsavia.eventcast.model.firebase_objects.indexes;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public class App_Device extends FirebaseObject implements Serializable {

    @Override
    protected void finalize() throws Throwable { super.finalize(); }

    public static String objectVersion() { return FirebaseObject.objectVersion(); }
    public static String objectClassVersion() { return FirebaseObject.objectClassVersion(); }

    // Codeable properties
    public String appId;
    public String deviceId;
    public String userId;
    public String token;

    // Constructor methods
    public App_Device(DataSnapshot rootSnapshot) {
        super(rootSnapshot);

        key = rootSnapshot.getKey();
        // Removes the database root URL from the full ref URL, which leaves the node path.
        // String.replaceAll treats the root string as a regular expression.
        refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");

        DataSnapshot currentSnapshot = rootSnapshot.child(objectVersion()).child("_current");
        // For a node at /x/A/y/D, appId is A and deviceId is D. userId and token stay null unless
        // the stored values are strings. The token is read from the "fcmToken" field.
        if (currentSnapshot.getValue() instanceof Map<?, ?>) {
            // appId property
            appId = rootSnapshot.getRef().getParent().getParent().getKey();

            // deviceId property
            deviceId = rootSnapshot.getKey();

            // userId property
            userId = Objects.requireNonNull((Map<?, ?>) currentSnapshot.getValue()).get("userId") instanceof String ? Objects.requireNonNull((Map<?, ?>) currentSnapshot.getValue()).get("userId").toString() : null;

            // token property
            token = Objects.requireNonNull((Map<?, ?>) currentSnapshot.getValue()).get("fcmToken") instanceof String ? Objects.requireNonNull((Map<?, ?>) currentSnapshot.getValue()).get("fcmToken").toString() : null;
        } else {
            // An absent or scalar "_current" payload ends up here, including the case where the
            // version child is missing.
            throw new Error("Unable to construct: " + this.getClass().getName());
        }
    }

}
