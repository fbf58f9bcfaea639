/*
 * Builds a person from a Firebase Realtime Database snapshot, reading only the data under its
 * "_v1_0/_current" child. The constructor stores the key and the path below the root, fails unless
 * that current data is a map, copies bio and name, and keeps the organization and tag ids as map
 * keys whose values start null. The getters turn those maps back into ids or into Organization and
 * Tag objects, and the objects appear only after something stores them under their ids.
 */
package com.dorsavia.eventcast.model.firebase_objects.objects;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Person extends FirebaseObject implements Serializable {

    public static String objectVersion() {
        return "_v1_0";
    }
    public static String objectClassVersion() { return "_v1_0"; }

    public String bio;
    public String name;
    public HashMap<String, Object> organizationDict = new HashMap<String, Object>();
    public List<HashMap<String, Object>> tagsDictArray =  new ArrayList<>();

    public static String[] outerRelationshipProperties() {return new String[] {"organizationDict", "tagsDictArray"};}

    public Person(DataSnapshot objectSnapshot) {
        super(objectSnapshot);
        this.key = objectSnapshot.getKey();

        String ref = objectSnapshot.getRef().toString();
        String root = objectSnapshot.getRef().getRoot().toString();
        // What remains after removing the root's text is the path below the root, for example
        // "/people/x" when the reference prints as the root plus "/people/x".
        this.refExtension = ref.replaceAll(root, "");

        DataSnapshot curr_obj = objectSnapshot.child(this.objectVersion()).child("_current");

        // An absent "_current" node gives a null value, which also fails this test, so the
        // constructor throws an unchecked Error.
        if (!(curr_obj.getValue() instanceof Map<?, ?>)) {
            throw new Error("Unable to construct: " + this.getClass().getName());
        }

        Map<?, ?> db_obj = (Map<?, ?>)curr_obj.getValue();

        if (db_obj.get("bio") instanceof String) {
            this.bio =  db_obj.get("bio").toString();
        } else {         
            this.bio = null;
        }

        if (db_obj.get("name") instanceof String) {
            this.name =  db_obj.get("name").toString();
        } else {         
            this.name = null;
        }

        // The constructor adds at most this one entry, which is why organizationId and
        // organization look only at the first element.
        if (db_obj.get("organizationId") != null) {
          this.organizationDict.put(db_obj.get("organizationId").toString(), null);
        }

        // Non-string children are ignored; every string id becomes a separate one-entry map
        // holding null until its Tag is stored there.
        for (DataSnapshot item : curr_obj.child("tagIds").getChildren()) {
          if (item.getValue() instanceof String) {
            HashMap<String, Object> tagsDict = new HashMap<String, Object>();
            tagsDict.put(item.getValue().toString(), null);
            this.tagsDictArray.add(tagsDict);
          }
        }


    }

    public String organizationId() {
      // With no organizationId in the record the map is empty and this returns null.
      if (this.organizationDict.keySet().toArray().length > 0 && this.organizationDict.keySet().toArray()[0] != null) {
        return (String)this.organizationDict.keySet().toArray()[0];
      }
      return null;
    }

    public Organization organization() {
      if (this.organizationDict.values().toArray().length > 0 && this.organizationDict.values().toArray()[0] != null) {
        return (Organization)this.organizationDict.values().toArray()[0];
      }
      return null;
    }

    public ArrayList<String> tagIds() {
      ArrayList<String> tagIds = new ArrayList<String>();
      for (HashMap<String, Object> tagsDict : this.tagsDictArray) {
        if (tagsDict.keySet().toArray()[0] != null) {
          tagIds.add((String)tagsDict.keySet().toArray()[0]);
        }
      }

      return tagIds;
    }

    public ArrayList<Tag> tags() {
      ArrayList<Tag> tags = new ArrayList<Tag>();
      for (HashMap<String, Object> tagsDict : this.tagsDictArray) {
        // An id whose Tag is still null is skipped, so this list can be shorter than tagIds.
        if (tagsDict.values().toArray()[0] != null) {
          tags.add((Tag)tagsDict.values().toArray()[0]);
        }
      }

      return tags;
    }

    public static Class relationshipObjectType(String relationshipKey) {
      switch (relationshipKey) {
        case "organizationDict": return Organization.class;
        case "tagsDictArray": return Tag.class;
      }
      return null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
