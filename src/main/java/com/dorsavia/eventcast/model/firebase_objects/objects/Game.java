/*
 * Turns a game record in a database snapshot into an object, reading only the node under the key
 * from objectVersion and then "_current". The constructor copies the text fields and stores the
 * organization and each tag as a one-entry map from id to a related object that starts as null.
 * The accessors read those maps back: id lists are ready at once, while object lists stay empty
 * until other code puts resolved objects in as the values.
 */
package com.dorsavia.eventcast.model.firebase_objects.objects;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Game extends FirebaseObject implements Serializable {

    public String information;
    public String name;
    /**
     * After construction this holds at most one entry, with the organization id as key and null as
     * value until an Organization is stored there.
     */
    public HashMap<String, Object> organizationDict = new HashMap<String, Object>();
    /**
     * One single-entry map per tag id, in snapshot child order; each value stays null until a Tag
     * is stored.
     */
    public List<HashMap<String, Object>> tagsDictArray = new ArrayList<HashMap<String, Object>>();

    // Constructors
    public Game(DataSnapshot snap)
    {
        super(snap);

        key = snap.getKey();
        // Strips the root's string form out of the full reference string, leaving the path below
        // the root; a ref printed as the root followed by "/games/g1" gives "/games/g1".
        refExtension = snap.getRef().toString().replaceAll(snap.getRef().getRoot().toString(), "");


        DataSnapshot currentVersionSnap = snap.child(Game.objectVersion()).child("_current");
        // A missing or non-object node makes construction fail with an Error rather than yielding
        // an empty game.
        if( !(currentVersionSnap.getValue() instanceof java.util.Map ))
        {
            throw new java.lang.Error("Unable to construct: " + this.getClass().getName());
        }

        java.util.Map properties = (java.util.Map) currentVersionSnap.getValue();

        // Only a String is taken; a number or any other type leaves the field null.
        if( properties.get("information") instanceof String)
        {
            this.information = properties.get("information").toString();
        }
        else
        {
            this.information = null;
        }

        if( properties.get("name") instanceof String)
        {
            this.name = properties.get("name").toString();
        }
        else
        {
            this.name = null;
        }

        // Any non-null value is kept as text, so a numeric id 42 is stored as the key "42".
        if( properties.get("organizationId") != null )
        {
            organizationDict.put(properties.get("organizationId").toString(), null);
        }

        DataSnapshot snapTagIds = currentVersionSnap.child("tagIds");
        for (DataSnapshot child : snapTagIds.getChildren()) {
            // Non-string children are skipped; a missing tagIds node has no children and leaves
            // the list empty.
            if (child.getValue() instanceof String) {
                HashMap<String, Object> tagsDict = new HashMap<String, Object>();
                tagsDict.put(child.getValue().toString(), null);
                tagsDictArray.add(tagsDict);
            }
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

    // MARK: Managing Organization Relationship
    public String organizationId()
    {
        // Returns the single stored id, or null when no organizationId was read.
        if( organizationDict.keySet().toArray().length > 0 )
        {
            if( organizationDict.keySet().toArray()[0] != null )
            {
                return (String) organizationDict.keySet().toArray()[0];
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    public Organization organization()
    {
        if( organizationDict.values().toArray().length > 0 )
        {
            if( organizationDict.values().toArray()[0] != null )
            {
                return (Organization) organizationDict.values().toArray()[0];
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    // MARK: Managing Tags Relationship
    public ArrayList<String> tagIds() {
        ArrayList<String> tagIds = new ArrayList<String>();

        for ( HashMap<String, Object> tagsDict : tagsDictArray )
        {
            // Index 0 is read without a size check, so every map in the list must hold at least
            // one entry.
            if( tagsDict.keySet().toArray()[0] != null )
            {
                tagIds.add((String) tagsDict.keySet().toArray()[0]);
            }
        }

        return tagIds;
    }

    public ArrayList<Tag> tags()
    {
        ArrayList<Tag> tags = new ArrayList<Tag>();

        for ( HashMap<String, Object> tagsDict : tagsDictArray )
        {
            // Entries whose Tag is still null are left out, so straight after construction this
            // returns an empty list.
            if( tagsDict.values().toArray()[0] != null )
            {
                tags.add((Tag) tagsDict.values().toArray()[0]);
            }
        }

        return tags;
    }

    // Relationships
    public static String[] outerRelationshipProperties() {
        String[] outerRelationshipProperties = {
                "organizationDict",
                "tagsDictArray"
        };
        return outerRelationshipProperties;
    }

    /**
     * Unknown names give null; a null argument throws NullPointerException from the string switch.
     */
    public static Class relationshipObjectType(String relationshipProperty)
    {
        Class relationshipObjectType;
        switch ( relationshipProperty )
        {
            case "organizationDict":
                relationshipObjectType = com.dorsavia.eventcast.model.firebase_objects.objects.Organization.class; // Organization
                break;
            case "tagsDictArray":
                relationshipObjectType = com.dorsavia.eventcast.model.firebase_objects.objects.Tag.class; // Tag
                break;
            default:
                relationshipObjectType = null;
        }
        return relationshipObjectType;
    }


    // Releasing data objects
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

}
