/*
 * Builds a user-to-setting index entry from a DataSnapshot. It keeps the prompt and the setting
 * values as single-entry maps from id to object. The constructor fills the prompt map with its id
 * and a null object. It fills the values list with either an id and null, or an id and a
 * UserSettingValue parsed from an embedded map. The accessor methods read those maps back: the
 * object accessors skip null objects, and the id accessors return every id. userId and
 * userSettingId come from the node's path, and valid comes from the versioned "_current" map.
 */
package com.dorsavia.eventcast.model.firebase_objects.indexes;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSettingPrompt;
import com.dorsavia.eventcast.model.firebase_objects.objects.UserSettingValue;

import java.io.IOError;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class User_UserSetting extends FirebaseObject implements Serializable {

    @Override
    protected void finalize() throws Throwable { super.finalize(); }

    public static String objectVersion() { return FirebaseObject.objectVersion(); }
    public static String objectClassVersion() { return FirebaseObject.objectClassVersion(); }

    // Codeable properties
    public String userId;
    public String userSettingId;
    /**
     * Stays null when "valid" is absent or not a boolean.
     */
    public Boolean valid = null;

    // Relationship properties
    /// Outer
    public static String[] outerRelationshipProperties() {
        // The prompt is always stored as a reference and is never embedded by this class.
        return new String[] {"userSettingPromptDict"};
    }
    /**
     * Setting values may be stored either as plain ids or as embedded objects, and the constructor
     * loop handles both forms.
     */
    public static String[] outerPotentiallyDenormalizedRelationshipProperties() {
        return new String[] {"userSettingValuesDictArray"};
    }

    // Mapping methods

    public static Class relationshipObjectType (String relationshipProperty){
        switch (relationshipProperty) {
            case "userSettingPromptDict": return UserSettingPrompt.class;
            case "userSettingValuesDictArray": return UserSettingValue.class;
            // Any other property name gets null.
            default: return null;
        }
    }

    ///// Denormalization methods
    public HashMap<String, Object> userSettingPromptDict = new HashMap<>();
    /**
     * Returns the only value in the prompt map. The constructor stores just the id with a null
     * value, so right after construction this returns null. It also returns null when the map is
     * empty.
     */
    public UserSettingPrompt userSettingPrompt() {
        return !userSettingPromptDict.isEmpty() && userSettingPromptDict.values().toArray()[0] != null ? (UserSettingPrompt) userSettingPromptDict.values().toArray()[0] : null;
    }
    /**
     * Returns the prompt id stored as the map's single key, or null when no "userSettingPromptId"
     * was read.
     */
    public String userSettingPromptId() {
        return !userSettingPromptDict.isEmpty() && userSettingPromptDict.keySet().toArray()[0] != null ? (String) userSettingPromptDict.keySet().toArray()[0] : null;
    }

    /**
     * Each element holds exactly one entry of value id to UserSettingValue, or value id to null
     * when only the id was stored.
     */
    public List<HashMap<String, Object>> userSettingValuesDictArray = new ArrayList<>();
    /**
     * Returns only the embedded values. Given ["a"→null, "b"→v], the result is [v].
     */
    public ArrayList<UserSettingValue> userSettingValues() {
        ArrayList<UserSettingValue> out = new ArrayList<>();
        for (HashMap<String, Object> dict: userSettingValuesDictArray) {
            if (dict.values().toArray()[0] != null) {
                out.add((UserSettingValue) dict.values().toArray()[0]);
            }
        }
        return out;
    }
    /**
     * Returns each element's key, whether or not its object was embedded. For the same example,
     * the result is ["a","b"].
     */
    public ArrayList<String> userSettingValueIds() {
        ArrayList<String> out = new ArrayList<>();
        for (HashMap<String, Object> dict: userSettingValuesDictArray) {
            if (dict.keySet().toArray()[0] != null) {
                out.add((String) dict.keySet().toArray()[0]);
            }
        }
        return out;
    }

    // Constructor methods
    public User_UserSetting(DataSnapshot rootSnapshot) {
        super(rootSnapshot);

        key = rootSnapshot.getKey();
        // The node path comes from stripping the root URL, matched as a regex, from the ref URL.
        refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");

        DataSnapshot currentSnapshot = rootSnapshot.child(objectVersion()).child("_current");
        // For a node at /x/U/y/S, userId is U and userSettingId is S.
        if (currentSnapshot.getValue() instanceof Map<?, ?>) {
            // userId property
            userId = rootSnapshot.getRef().getParent().getParent().getKey();

            // userSettingId property
            userSettingId = rootSnapshot.getKey();

            // Codeable properties
            /// valid property
            valid = currentSnapshot.child("valid").getValue() instanceof Boolean ? (Boolean) Objects.requireNonNull((Map<?, ?>) currentSnapshot.getValue()).get("valid") : null;

            /// Outer relationship optionals
            if (Objects.requireNonNull((Map<?, ?>) currentSnapshot.getValue()).get("userSettingPromptId") != null) {
                // Any non-null stored prompt id is converted with toString, so a numeric id
                // becomes its text form.
                userSettingPromptDict.put(Objects.requireNonNull((Map<?, ?>) currentSnapshot.getValue()).get("userSettingPromptId").toString(), null);
            }

            // Potentially Denormalized properties
            for (DataSnapshot valIdSnap: currentSnapshot.child("userSettingValues").getChildren()) {
                // userSettingValuesDictArray property
                if (valIdSnap.getValue() instanceof String) {
                    // A string child is treated as a value id with no embedded object.
                    HashMap<String, Object> transDict = new HashMap<>();
                    transDict.put(valIdSnap.getValue().toString(), null);
                    userSettingValuesDictArray.add(transDict);
                } else if (valIdSnap.getValue() instanceof Map) {
                    // A map child is an embedded value, keyed by the child's own snapshot key.
                    HashMap<String, Object> transDict = new HashMap<>();
                    try {
                        // If parsing throws IOError, this value is left out entirely and the
                        // remaining children are still read.
                        UserSettingValue newUserSettingValue = new UserSettingValue(valIdSnap);
                        transDict.put(valIdSnap.getKey(), newUserSettingValue);
                        userSettingValuesDictArray.add(transDict);
                    } catch (IOError ignored) {}
                }
            }

        } else {
            // Thrown when the versioned "_current" node is not a map.
            throw new Error("Unable to construct: " + this.getClass().getName());
        }
    }

}
