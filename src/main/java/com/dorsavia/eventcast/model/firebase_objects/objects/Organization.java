/*
 * Wraps an organization record from a database snapshot, keeping only its key and its path below
 * the root; it copies no other fields but checks that the current-version node is an object.
 */
package com.dorsavia.eventcast.model.firebase_objects.objects;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;

import java.io.Serializable;

public class Organization extends FirebaseObject implements Serializable {

    // Constructors
    public Organization(DataSnapshot snap)
    {
        super(snap);

        key = snap.getKey();
        refExtension = snap.getRef().toString().replaceAll(snap.getRef().getRoot().toString(), "");


        DataSnapshot currentVersionSnap = snap.child(Organization.objectVersion()).child("_current");
        // Construction throws an Error when that node is absent or not an object, so an
        // Organization only exists for a record with a readable current version.
        if( !(currentVersionSnap.getValue() instanceof java.util.Map ))
        {
            throw new java.lang.Error("Unable to construct: " + this.getClass().getName());
        }
    }

    // Version
    public static String objectVersion() {
        return "_v1_0";
    }

    // Class Version
    public static String objectClassVersion() {
        return "_v1_0";
    }


    // Releasing data objects
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

}
