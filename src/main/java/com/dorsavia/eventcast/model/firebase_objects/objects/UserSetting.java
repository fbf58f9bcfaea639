/*
 * Builds an in-memory user setting from a Realtime Database snapshot whose attributes sit under
 * the objectVersion()/"_current" child rather than at the snapshot root. The constructor reads the
 * scalar attributes, then turns each related prompt and value into an entry keyed by its id. That
 * entry holds the constructed object when the child was an embedded map, or null when the child
 * held only the id string. It also builds up to three conditions. The accessor methods read those
 * id-to-object maps back out, and the static methods name the relationship fields and give the
 * class each one holds.
 */
package com.dorsavia.eventcast.model.firebase_objects.objects;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.Condition;

import java.io.IOError;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSetting extends FirebaseObject implements Serializable {
	/* Instance Field Properties */
	public HashMap<String,  Object> userSettingPromptRequiredDict = new HashMap<>();
    /**
     * Keeps snapshot child order; each element is a map with exactly one entry, id to
     * UserSettingValue or to null for an id-only child.
     */
    public List<HashMap<String, Object>> userSettingValuesDictArray = new ArrayList<>();
    
    /**
     * Each condition stays null when its child is missing or is not a map.
     */
    public Condition displayAddCondition;
    public Condition invalidateCondition;
    public Condition validateCondition;
    
    /**
     * Null when the attribute is missing or not numeric.
     */
    public Integer selectMax;
    public Integer selectMin;
    public String name, title, type;

	/* Static Properties */
    public static String objectVersion() {
        return "_v1_0";
    }

    public static String objectClassVersion() {
        return "_v1_0";
    }

    /**
     * Names the two fields whose entries may come in either as a bare id or as a full embedded
     * object; relationshipObjectType gives the class for each.
     */
    public static String[] outerPotentiallyDenormalizedRelationshipProperties() {
		return new String[] {"userSettingPromptRequiredDict",
                "userSettingValuesDictArray"};
    }

	/* Constructor */
    public UserSetting(DataSnapshot rootSnapshot) {
		super(rootSnapshot);
		this.key = rootSnapshot.getKey();
		// Path of this node with the root URL text removed, e.g. a ref of R/userSettings/abc under
		// root R gives /userSettings/abc.
		this.refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");
		
		// A missing node also fails the Map check below, so construction throws an Error instead
		// of yielding an empty setting.
		DataSnapshot snapshot = rootSnapshot.child(UserSetting.objectVersion()).child("_current");

		if (!(snapshot.getValue() instanceof Map)) {
			throw new Error("Unable to construct: " + this.getClass().getName());
		}

		Map<String, Object> objectAttributes = (Map<String, Object>)snapshot.getValue();
		
		// Only a String is kept; a number or other type under these keys leaves the field null.
		if (objectAttributes.get("name") instanceof String) {
			this.name = objectAttributes.get("name").toString();
		} else {
			this.name = null;
		}
		

		if (objectAttributes.get("type") instanceof String) {
			this.type = objectAttributes.get("type").toString();
		} else {
			this.type = null;
		}
		

		if (objectAttributes.get("title") instanceof String) {
			this.title = objectAttributes.get("title").toString();
		} else {
			this.title = null;
		}
		

		if (objectAttributes.get("selectMin") instanceof Number) {
            Log.d("Atlanta", "EDD 3");
            // intValue truncates, so a stored 3.7 becomes 3.
            this.selectMin = ((Number) objectAttributes.get("selectMin")).intValue();
        } else {
            this.selectMin = null;
        }
		

		if (objectAttributes.get("selectMax") instanceof Number) {
            Log.d("Atlanta", "EDD 3");
            this.selectMax = ((Number) objectAttributes.get("selectMax")).intValue();
        } else {
            this.selectMax = null;
        }
		
		// Reads the child named "userSettingPromptRequired", not the field name; a String child
		// supplies the id as its value, while a Map child supplies it as its key.
		for (DataSnapshot potentiallyDenormalizedSnapshot : snapshot.child("userSettingPromptRequired").getChildren()) {
			if (potentiallyDenormalizedSnapshot.getValue() instanceof String) {
				this.userSettingPromptRequiredDict.put((String)potentiallyDenormalizedSnapshot.getValue(), null);
			} else if (potentiallyDenormalizedSnapshot.getValue() instanceof Map) {
                try{
                    UserSettingPrompt newPrompt = new UserSettingPrompt(potentiallyDenormalizedSnapshot);
                    this.userSettingPromptRequiredDict.put(potentiallyDenormalizedSnapshot.getKey(), newPrompt);
                } catch (IOError error){
                    throw new Error("Unable to construct: " + UserSettingPrompt.class.getName());
                }
			}
		}

        // Each String or Map child adds one single-entry map; children of any other type are
        // skipped without a trace.
        for (DataSnapshot potentiallyDenormalizedSnapshot : snapshot.child("userSettingValues").getChildren()) {
            if (potentiallyDenormalizedSnapshot.getValue() instanceof String) {
                HashMap<String, Object> map = new HashMap<>();
                map.put((String) potentiallyDenormalizedSnapshot.getValue(), null);
                userSettingValuesDictArray.add(map);
            }
            else if (potentiallyDenormalizedSnapshot.getValue() instanceof Map) {
                HashMap<String, Object> map = new HashMap<>();
                try{
                    UserSettingValue newUserSettingValue = new UserSettingValue(potentiallyDenormalizedSnapshot);
                    map.put(potentiallyDenormalizedSnapshot.getKey(), newUserSettingValue);
                    userSettingValuesDictArray.add(map);
                } catch (IOError error){
                    throw new Error("Unable to construct: " + this.getClass().getName());
                }
            }
        }

		if (snapshot.child("displayAddCondition").getValue() instanceof Map) {
			try{
				Condition newCondition = new Condition(snapshot.child("displayAddCondition"));
				this.displayAddCondition = newCondition;
			} catch (IOError error){
                throw new Error("Unable to construct: " + Condition.class.getName());
			}
		}

		if (snapshot.child("invalidateCondition").getValue() instanceof Map) {
			try{
				Condition newCondition = new Condition(snapshot.child("invalidateCondition"));
				this.invalidateCondition = newCondition;
			} catch (IOError error){
                throw new Error("Unable to construct: " + Condition.class.getName());
			}
		}

		if (snapshot.child("validateCondition").getValue() instanceof Map) {
			try{
				Condition newCondition = new Condition(snapshot.child("validateCondition"));
				this.validateCondition = newCondition;
			} catch (IOError error){
                throw new Error("Unable to construct: " + Condition.class.getName());
			}
		}
	}
	
	/* Instance Methods */
    public String userSettingPromptRequiredId() {
        // Takes the first key the HashMap iterator yields, so it is only well defined while the
        // map has at most one entry; an empty map gives null.
        return userSettingPromptRequiredDict.keySet().toArray().length > 0 && userSettingPromptRequiredDict.keySet().toArray()[0] != null ? (String) userSettingPromptRequiredDict.keySet().toArray()[0] : null;
    }

    public UserSettingPrompt userSettingPromptRequired() {
        // Null both for an empty map and for an id-only entry, so a caller cannot tell these apart
        // from this result alone.
        return userSettingPromptRequiredDict.values().toArray().length > 0 && userSettingPromptRequiredDict.values().toArray()[0] != null ? (UserSettingPrompt) userSettingPromptRequiredDict.values().toArray()[0] : null;
    }

    public ArrayList<String> userSettingValueIds() {
        ArrayList<String> userSettingValueIds = new ArrayList<>();
        // Reads index 0 of each map, relying on every element holding exactly one entry as the
        // constructor builds them.
        for (HashMap<String, Object> dict : userSettingValuesDictArray) {
            if (dict.keySet().toArray()[0] != null) {
                userSettingValueIds.add((String) dict.keySet().toArray()[0]);
            }
        }

        return userSettingValueIds;
    }

    /**
     * Skips id-only entries, so the result can be shorter than userSettingValueIds(): children
     * "0":"abc" and "def":{...} give ids [abc, def] but one value, the one for def.
     */
    public ArrayList<UserSettingValue> userSettingValues() {
        ArrayList<UserSettingValue> userSettingValues = new ArrayList<>();
        for (HashMap<String, Object> dict : userSettingValuesDictArray) {
            if (dict.values().toArray()[0] != null) {
                userSettingValues.add((UserSettingValue) dict.values().toArray()[0]);
            }
        }

        return userSettingValues;
    }

    /* Static Functions/Methods */
    public static String[] innerSharedRelationshipProperties() {
        return new String[] {"displayAddCondition", "invalidateCondition", "validateCondition"};
    }
	
	/**
	 * Maps a relationship field name to its element class; an unknown name returns null, and a
	 * null name throws NullPointerException from the String switch.
	 */
	public static Class relationshipObjectType(String relationshipProperty) {
		switch (relationshipProperty) {
			case "userSettingPromptRequiredDict":
                return UserSettingPrompt.class;
            case "userSettingValuesDictArray":
                return UserSettingValue.class;
            case "displayAddCondition":
                return Condition.class;
            case "invalidateCondition":
                return Condition.class;
            case "validateCondition":
                return Condition.class;
		}		
		
		return null;
	}

    /* Destructor */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }
}
