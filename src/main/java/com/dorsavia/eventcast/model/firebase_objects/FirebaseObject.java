package com.dorsavia.eventcast.model.firebase_objects;

import com.google.firebase.database.DataSnapshot;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class FirebaseObject implements Serializable {

    @Override
    protected void finalize() throws Throwable { super.finalize(); }

    public static String objectVersion() { return "_v1_0"; }
    public static String objectClassVersion() { return "_v1_0"; }

    // Codeable properties
    public String key = "";
    public String refExtension = null;

    // Relationship properties
    /// Outer
    public static String[] outerRelationshipProperties() {
        return new String[] {};
    }
    public static String[] outerDenormalizedRelationshipProperties() {
        return new String[] {};
    }
    public static String[] outerPotentiallyDenormalizedRelationshipProperties() {
        return new String[] {};
    }
    /// Inner
    public static String[] innerRelationshipProperties() {
        return new String[] {};
    }
    public static String[] innerSharedRelationshipProperties() {
        return new String[] {};
    }


    // Constructor methods
    public FirebaseObject() { }

    public FirebaseObject(DataSnapshot rootSnapshot) {}

    // Relationship methods
    /// Object graph methods
    public Boolean containsAllDenormalizedRelationshipObjects() {
        Class thisClass = getClass();

        // Outer relationships properties
        try {
            String[] outerRelationshipProperties = (String[]) thisClass.getMethod("outerRelationshipProperties").invoke(null);
            String[] upn = (String[]) thisClass.getMethod("outerPotentiallyDenormalizedRelationshipProperties").invoke(null);
            // Add properties from upn into the outer properties array for looping through properties
            outerRelationshipProperties = ArrayUtils.addAll(outerRelationshipProperties, upn);
            for (String propertyName: outerRelationshipProperties) {
                // A property that can't be read is skipped
                try {
                    Field f = thisClass.getDeclaredField(propertyName);
                    f.setAccessible(true);
                    Object propertyValue = f.get(this);
                    // Outer relationship optionals
                    if (propertyValue instanceof HashMap) {
                        HashMap<String, FirebaseObject> relationshipDict = (HashMap<String, FirebaseObject>)propertyValue;
                        for (FirebaseObject relationshipObject: relationshipDict.values()) {
                            if (relationshipObject == null) {return false;}
                        }
                    }
                    // Outer relationship arrays
                    else if (propertyValue instanceof ArrayList) {
                        ArrayList<HashMap<String, FirebaseObject>> relationshipDictArray = (ArrayList<HashMap<String, FirebaseObject>>)propertyValue;
                        for (HashMap<String, FirebaseObject> relationshipDict: relationshipDictArray) {
                            for (FirebaseObject relationshipObject: relationshipDict.values()) {
                                if (relationshipObject == null) {return false;}
                            }
                        }
                    }
                } catch (Exception e) {}
            }
            // Outer denormalized relationships: a contained object that is missing leaves this object incomplete
            for (String propertyName: (String[]) thisClass.getMethod("outerDenormalizedRelationshipProperties").invoke(null)) {
                try {
                    if (thisClass.getDeclaredField(propertyName).get(this) == null) {return false;}
                } catch (Exception e) {}
            }
        } catch (Exception e) {}

        // Inner relationships properties
        try {
            String[] innerRelationshipProperties = (String[]) thisClass.getMethod("innerRelationshipProperties").invoke(null);
            String[] isp = (String[]) thisClass.getMethod("innerSharedRelationshipProperties").invoke(null);
            // Add properties from isp into the inner properties array for looping through properties
            innerRelationshipProperties = ArrayUtils.addAll(innerRelationshipProperties, isp);
            for (String propertyName: innerRelationshipProperties) {
                // A property that can't be read is skipped
                try {
                    Field f = thisClass.getDeclaredField(propertyName);
                    f.setAccessible(true);
                    Object propertyValue = f.get(this);
                    // Inner relationship optionals
                    if (propertyValue instanceof FirebaseObject) {
                        FirebaseObject innerFirebaseObject = (FirebaseObject)propertyValue;
                        if (!innerFirebaseObject.containsAllDenormalizedRelationshipObjects()){
                            return false;
                        }
                    }
                    // Inner relationship arrays
                    else if (propertyValue instanceof ArrayList) {
                        ArrayList<FirebaseObject> innerFirebaseObjects = (ArrayList<FirebaseObject>)propertyValue;
                        for (FirebaseObject innerFirebaseObject: innerFirebaseObjects) {
                            if (!innerFirebaseObject.containsAllDenormalizedRelationshipObjects()){
                                return false;
                            }
                        }
                    }
                } catch (Exception e) {}
            }
        } catch (Exception e) {}

        return true;
    }

    public static Class relationshipObjectType (String relationshipProperty){
        return null;
    }

    // Mapping methods
    //// Equality check properties
    public static String[] equalityCheckProperties() {return new String[] {};}

    //// Upload properties
    public static String[] dictForUploading() {
        return new String[] {};
    }

}
