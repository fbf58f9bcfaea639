/*
 * Builds a user setting from a Firebase snapshot: its display strings, a password with hint, and
 * two lists of actions, all read from the child path objectVersion() then "_current". Each nested
 * Action holds a type, an optional enactCondition parsed by Condition, and its tag ids as
 * single-entry maps whose values start as null. A constructor throws an Error when its versioned
 * node is not a map. The setting then drops any Action that throws instead of failing as a whole.
 * The static property-name arrays and relationshipObjectType name the fields that hold related
 * objects and the class of each.
 */
package com.dorsavia.eventcast.model.firebase_objects.objects;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.Condition;

import java.io.IOError;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSettingValue extends FirebaseObject implements Serializable {
	public static String objectVersion() {
		return "_v1_0";
	}
	public static String objectClassVersion() {
		return "_v1_0";
	}
	public String iconUrl;
	public String subTitle;
	public String title;
	public String password;
	public String passwordHint;
	public ArrayList<Action> userSettingActionsWhenSet = new ArrayList<Action>();
	public ArrayList<Action> userSettingActionsWhenUnset = new ArrayList<Action>();
	
	
	
	public static class Action extends FirebaseObject implements Serializable {
		/**
		 * Each map holds one entry, from a tag id to its Tag. The constructor stores null as the
		 * value, so a Tag is present only after other code puts one there.
		 */
		public List<HashMap<String, Object>> tagsDictArray = new ArrayList<HashMap<String, Object>>();
		public String type;
		public Condition enactCondition;
		
		/**
		 * Returns the single key of each entry in stored order. These keys are the String ids the
		 * constructor added.
		 */
		public ArrayList<String> tagIds() {
			ArrayList<String> tags = new ArrayList<>();
			for (HashMap<String, Object> dict : tagsDictArray) {
			    if (dict.keySet().toArray()[0] != null) {
					tags.add((String)dict.keySet().toArray()[0]);
				}
			}
			return tags;
		}
		
		/**
		 * Keeps only entries whose Tag has been filled in. Right after construction it returns an
		 * empty list even when tagIds() does not.
		 */
		public ArrayList<Tag> tags () {
			ArrayList<Tag> tagsArray = new ArrayList<>();
			for (HashMap<String, Object> dict : tagsDictArray) {
				if (dict.values().toArray()[0] != null) {
					tagsArray.add((Tag)dict.values().toArray()[0]);
				}
			}
			return tagsArray;
		}
		
		public Action(DataSnapshot rootSnapshot) {
			
			super(rootSnapshot);
			key = rootSnapshot.getKey();
			// Removes the database root's URL from this node's URL, leaving the node's path from
			// the root. replaceAll treats the root string as a regular expression.
			refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");
			
			String finalVersion = "_current";
			
			
			// Fields sit two levels down, e.g. under "_v1_0" then "_current", not on the node
			// itself.
			DataSnapshot snapshot = rootSnapshot.child(objectVersion()).child(finalVersion);
			if (snapshot.getValue() instanceof Map) {
			
			}
			else {
				throw new Error("Unable to construct: "+getClass().getName());
			}
			Map myMap = (Map)snapshot.getValue();
			
			if (myMap.get("type") instanceof String) {
				this.type = myMap.get("type").toString();
			}
			else {
				this.type = null;
			}
			// Each tag id starts out mapped to no resolved tag object
			for (DataSnapshot itemSnapshot : snapshot.child("tagIds").getChildren()) {
				if (itemSnapshot.getValue() instanceof String) {
					HashMap<String, Object> entry = new HashMap<String, Object>();
					entry.put(itemSnapshot.getValue().toString(),null);
					tagsDictArray.add(entry);
				}
			}
			// The condition is parsed only when stored as a map. Condition signals failure with an
			// Error that is not an IOError, so that Error leaves this constructor and the
			// setting's loop then drops the whole Action.
			if (snapshot.child("enactCondition").getValue() instanceof Map) {
				try {
					this.enactCondition = new Condition(snapshot.child("enactCondition"));
				}
				catch (IOError e) {
					throw new Error("Unable to construct: "+Condition.class.getName());
				}
			}
		}
		
		/**
		 * relationshipObjectType gives the element class for each name listed here and returns
		 * null for any other name.
		 */
		public static String[] outerRelationshipProperties() {
			return new String[] {"tagsDictArray"};
		}
		
		public static String[] innerSharedRelationshipProperties() {
			return new String[] {"enactCondition"};
		}
		
		public static Class relationshipObjectType(String property) {
			switch (property) {
				case "tagsDictArray":
					return Tag.class;
				case "enactCondition":
					return Condition.class;
			}
			return null;
		}
    	
		@Override
		protected void finalize() throws Throwable {
			super.finalize();
		}
	}
	public static String[] innerRelationshipProperties() {
		return new String[] {"userSettingActionsWhenSet", "userSettingActionsWhenUnset"};
	}
	public static Class relationshipObjectType(String property) {
		switch (property) {
			case "userSettingActionsWhenSet":
				return Action.class;
			case "userSettingActionsWhenUnset":
				return Action.class;
		}
		return null;
	}
	public UserSettingValue(DataSnapshot rootSnapshot) {
		
		super(rootSnapshot);
		key = rootSnapshot.getKey();
		refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");
		
		String finalVersion = "_current";
		
		
		DataSnapshot snapshot = rootSnapshot.child(objectVersion()).child(finalVersion);
		if (snapshot.getValue() instanceof Map) {
		
		}
		else {
			throw new Error("Unable to construct: "+getClass().getName());
		}
		Map myMap = (Map)snapshot.getValue();
		
		if (myMap.get("iconUrl") instanceof String) {
			this.iconUrl = myMap.get("iconUrl").toString();
		}
		else {
			this.iconUrl = null;
		}
		if (myMap.get("subTitle") instanceof String) {
			this.subTitle = myMap.get("subTitle").toString();
		}
		else {
			this.subTitle = null;
		}
		if (myMap.get("title") instanceof String) {
			this.title = myMap.get("title").toString();
		}
		else {
			this.title = null;
		}
		if (myMap.get("password") instanceof String) {
			this.password = myMap.get("password").toString();
		}
		else {
			this.password = null;
		}
		if (myMap.get("passwordHint") instanceof String) {
			this.passwordHint = myMap.get("passwordHint").toString();
		}
		else {
			this.passwordHint = null;
		}
		// Null children are skipped, and an Action whose constructor throws an Error is discarded
		// without notice. The list keeps the stored order of the rest and can be shorter than the
		// stored array. A missing child gives no items, so the list stays empty.
		for (DataSnapshot itemSnapshot : snapshot.child("userSettingActionsWhenSet").getChildren()) {
			if (itemSnapshot.getValue() != null) {
				try {
					Action item = new Action(itemSnapshot);
					this.userSettingActionsWhenSet.add(item);
				}
				catch (Error e) {
				}
			}
		}
		for (DataSnapshot itemSnapshot : snapshot.child("userSettingActionsWhenUnset").getChildren()) {
			if (itemSnapshot.getValue() != null) {
				try {
					Action item = new Action(itemSnapshot);
					this.userSettingActionsWhenUnset.add(item);
				}
				catch (Error e) {
				}
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
}
