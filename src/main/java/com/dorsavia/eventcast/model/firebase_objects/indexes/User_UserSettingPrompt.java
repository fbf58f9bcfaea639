/*
 * Builds a user-to-prompt index entry from a DataSnapshot. userId is the grandparent key,
 * userSettingPromptId is the node's own key, and the viewed flag comes from the versioned
 * "_current" map. Response ids under "responseIds" are collected as single-entry maps with a null
 * object. responses() returns only non-null objects, while responseIds() returns every stored id.
 * A missing or non-map payload throws an Error.
 */
package com.dorsavia.eventcast.model.firebase_objects.indexes;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSettingPrompt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class User_UserSettingPrompt extends FirebaseObject implements Serializable {

    @Override
    protected void finalize() throws Throwable { super.finalize(); }

    public static String objectVersion() { return FirebaseObject.objectVersion(); }
    public static String objectClassVersion() { return FirebaseObject.objectClassVersion(); }

    // Codeable properties
    public String userId;
    public String userSettingPromptId;
    public Boolean viewed;

    // Relationship properties
    /// Outer
    public static String[] outerDenormalizedRelationshipProperties() {
        // Responses are declared as embedded, but the constructor stores only their ids.
        return new String[] {"responsesDictArray"};
    }

    // Mapping methods

    public static Class relationshipObjectType (String relationshipProperty){
        switch (relationshipProperty) {
            // The relationship resolves to the nested Response type of UserSettingPrompt. Other
            // names get null.
            case "responsesDictArray": return UserSettingPrompt.Response.class;
            default: return null;
        }
    }

    ///// Denormalization methods
    public List<HashMap<String, Object>> responsesDictArray = new ArrayList<>();
    /**
     * Skips entries with a null object. As built by the constructor, every entry's object is null,
     * so this returns an empty list.
     */
    public ArrayList<UserSettingPrompt.Response> responses() {
        ArrayList<UserSettingPrompt.Response> out = new ArrayList<>();
        for (HashMap<String, Object> dict: responsesDictArray) {
            if (dict.values().toArray()[0] != null) {
                out.add((UserSettingPrompt.Response) dict.values().toArray()[0]);
            }
        }
        return out;
    }
    /**
     * Collects the single key of each entry in list order. With "responseIds" children "r1" and
     * "r2", the result is ["r1","r2"].
     */
    public ArrayList<String> responseIds() {
        ArrayList<String> out = new ArrayList<>();
        for (HashMap<String, Object> dict: responsesDictArray) {
            if (dict.keySet().toArray()[0] != null) {
                out.add((String) dict.keySet().toArray()[0]);
            }
        }
        return out;
    }

    // Constructor methods
    public User_UserSettingPrompt(DataSnapshot rootSnapshot) {
        super(rootSnapshot);

        key = rootSnapshot.getKey();
        // The node path is the ref URL with the root URL removed, and the root is matched as a
        // regex.
        refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");

        DataSnapshot currentSnapshot = rootSnapshot.child(objectVersion()).child("_current");
        // The viewed flag stays null unless the stored value is a boolean.
        if (currentSnapshot.getValue() instanceof Map<?, ?>) {
            // userId property
            userId = rootSnapshot.getRef().getParent().getParent().getKey();

            // userSettingPromptId property
            userSettingPromptId = rootSnapshot.getKey();

            // Codeable properties
            viewed = currentSnapshot.child("viewed").getValue() instanceof Boolean ? (Boolean) Objects.requireNonNull((Map<?, ?>) currentSnapshot.getValue()).get("viewed") : null;

            // Denormalized properties
            for (DataSnapshot responseIdSnap: currentSnapshot.child("responseIds").getChildren()) {
                // responses property
                if (responseIdSnap.getValue() instanceof String) {
                    // Only string children are kept. Map or numeric children under "responseIds"
                    // are ignored.
                    HashMap<String, Object> transDict = new HashMap<>();
                    transDict.put(responseIdSnap.getValue().toString(), null);
                    responsesDictArray.add(transDict);
                }
            }

        } else {
            // Reached when the "_current" payload is absent or not a map.
            throw new Error("Unable to construct: " + this.getClass().getName());
        }
    }

}
