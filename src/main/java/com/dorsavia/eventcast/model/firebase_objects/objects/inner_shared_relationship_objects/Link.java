/*
 * Builds a link record from a Firebase snapshot by reading only the child named by objectVersion
 * and copying four string fields, each left null when missing or not a string.
 */
package com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;

import java.io.Serializable;
import java.util.Map;

public class Link extends FirebaseObject implements Serializable
{
    public String type;
    public String title;
    public String url;
    public String userSettingPromptId;

    public static String objectVersion()
    {
        return "_v1_0";
    }

    public static String objectClassVersion()
    {
        return "_v1_0";
    }

    public Link(DataSnapshot snapshot)
    {
        super(snapshot);

        // Set the generic firebase attributes
        this.key = snapshot.getKey();
        // Removing the root reference's text from the full reference text leaves the node's path
        // relative to the database root.
        this.refExtension = snapshot.getRef().toString().replaceAll(snapshot.getRef().getRoot().toString(), "");

        // Retrieve only the active version
        DataSnapshot objSnapshot = snapshot.child(Link.objectVersion());

        // If active snapshot is not a dictionary, throw error
        // Links have only attributes
        if (!(objSnapshot.getValue() instanceof Map))
        {
            // A missing versioned child or a non-map value ends construction with an Error, which
            // is not an Exception, so handlers for Exception will not catch it.
            throw new Error("Unable to construct: " + this.getClass().getName());
        }

        // The instanceof check above guarantees a Map here, and each value is type-checked on its
        // own below.
        Map<String, Object> objMap = ((Map<String, Object>) objSnapshot.getValue());

        // type
        if (objMap.get("type") instanceof String) {
            // Only actual strings are kept, so a numeric or boolean type value leaves this field
            // null instead of being converted.
            this.type = objMap.get("type").toString();
        }
        else {
            this.type = null;
        }

        // title
        if (objMap.get("title") instanceof String) {
            this.title = objMap.get("title").toString();
        }
        else {
            this.title = null;
        }

        // url
        if (objMap.get("url") instanceof String) {
            this.url = objMap.get("url").toString();
        }
        else {
            this.url = null;
        }

        // userSettingPromptId
        if (objMap.get("userSettingPromptId") instanceof String) {
            this.userSettingPromptId = objMap.get("userSettingPromptId").toString();
        }
        else {
            this.userSettingPromptId = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
