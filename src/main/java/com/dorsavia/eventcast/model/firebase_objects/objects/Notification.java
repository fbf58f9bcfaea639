/*
 * Turns a notification record in a database snapshot into an object, reading only the node under
 * the version key and "_current". The constructor copies the text fields and converts the two
 * numeric timestamps to Date objects. It records related events and resources as one-entry maps
 * from id to a null object, and builds a Link for each embedded link object. The accessors return
 * the ids or whatever resolved objects other code has stored, and the static methods list the
 * relationship fields and the class each one holds.
 */
package com.dorsavia.eventcast.model.firebase_objects.objects;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.Link;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Notification extends FirebaseObject implements Serializable {

    public String detail;
    public Date displayDate;
    public String message;
    public Date pushDate;
    public String title;
    /**
     * One single-entry map per event id, in snapshot order; values are null until an Event is
     * stored.
     */
    public List<HashMap<String, Object>> relevantEventsDictArray = new ArrayList<HashMap<String, Object>>();
    public List<HashMap<String, Object>> relevantResourcesDictArray = new ArrayList<HashMap<String, Object>>();
    /**
     * Holds Link objects as soon as construction ends, unlike the id maps.
     */
    public ArrayList<Link> links = new ArrayList<Link>();

    // Constructors
    public Notification(DataSnapshot snap)
    {
        super(snap);

        key = snap.getKey();
        // Keeps the path below the database root, such as "/notifications/n1" when the reference
        // is the root followed by that path.
        refExtension = snap.getRef().toString().replaceAll(snap.getRef().getRoot().toString(), "");

        DataSnapshot currentVersionSnap = snap.child(Notification.objectVersion()).child("_current");
        // A missing or non-object version node makes construction throw an Error.
        if( !(currentVersionSnap.getValue() instanceof java.util.Map ))
        {
            throw new java.lang.Error("Unable to construct: " + this.getClass().getName());
        }

        java.util.Map properties = (java.util.Map) currentVersionSnap.getValue();

        // Only String values are taken; other types leave the text field null.
        if( properties.get("detail") instanceof String)
        {
            this.detail = properties.get("detail").toString();
        }
        else
        {
            this.detail = null;
        }

        if( properties.get("displayDate") instanceof Number)
        {
            // The number is read as milliseconds since the epoch and truncated by longValue, so a
            // stored 1500.9 gives a Date 1.5 seconds after the epoch.
            this.displayDate = new Date(((Number) properties.get("displayDate")).longValue());
        }
        else
        {
            this.displayDate = null;
        }

        if( properties.get("message") instanceof String)
        {
            this.message = properties.get("message").toString();
        }
        else
        {
            this.message = null;
        }

        if( properties.get("pushDate") instanceof Number)
        {
            // Same conversion as displayDate; a missing or non-numeric value leaves it null.
            this.pushDate = new Date(((Number) properties.get("pushDate")).longValue());
        }
        else
        {
            this.pushDate = null;
        }

        if( properties.get("title") instanceof String)
        {
            this.title = properties.get("title").toString();
        }
        else
        {
            this.title = null;
        }

        DataSnapshot snapRelevantEventIds = currentVersionSnap.child("relevantEventIds");
        for (DataSnapshot child : snapRelevantEventIds.getChildren()) {
            // Non-string children are skipped, so a missing relevantEventIds node leaves the list
            // empty.
            if (child.getValue() instanceof String) {
                HashMap<String, Object> relevantEventsDict = new HashMap<String, Object>();
                relevantEventsDict.put(child.getValue().toString(), null);
                relevantEventsDictArray.add(relevantEventsDict);
            }
        }


        DataSnapshot snapRelevantResourceIds = currentVersionSnap.child("relevantResourceIds");
        for (DataSnapshot child : snapRelevantResourceIds.getChildren()) {
            // Resource ids follow the same one-entry-map pattern as the event ids.
            if (child.getValue() instanceof String) {
                HashMap<String, Object> relevantResourcesDict = new HashMap<String, Object>();
                relevantResourcesDict.put(child.getValue().toString(), null);
                relevantResourcesDictArray.add(relevantResourcesDict);
            }
        }

        DataSnapshot snapLinks = currentVersionSnap.child("links");
        for (DataSnapshot child : snapLinks.getChildren()) {
            // Only object-valued children are passed to Link; other values are ignored.
            if( child.getValue() instanceof java.util.Map) {
                // No exception is caught here, so a Link that cannot be built fails the whole
                // notification.
                Link linksSharedRelationship = new Link(child);
                links.add(linksSharedRelationship);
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

    // MARK: Managing RelevantEvents Relationship
    public ArrayList<String> relevantEventIds() {
        ArrayList<String> relevantEventIds = new ArrayList<String>();

        for ( HashMap<String, Object> relevantEventsDict : relevantEventsDictArray )
        {
            // Element 0 is read without a size check, so each event map must hold an entry.
            if( relevantEventsDict.keySet().toArray()[0] != null )
            {
                relevantEventIds.add((String) relevantEventsDict.keySet().toArray()[0]);
            }
        }

        return relevantEventIds;
    }

    public ArrayList<Event> relevantEvents()
    {
        ArrayList<Event> relevantEvents = new ArrayList<Event>();

        for ( HashMap<String, Object> relevantEventsDict : relevantEventsDictArray )
        {
            // Leaves out events not yet resolved, so it is empty straight after construction.
            if( relevantEventsDict.values().toArray()[0] != null )
            {
                relevantEvents.add((Event) relevantEventsDict.values().toArray()[0]);
            }
        }

        return relevantEvents;
    }

    // MARK: Managing RelevantResources Relationship
    public ArrayList<String> relevantResourceIds() {
        ArrayList<String> relevantResourceIds = new ArrayList<String>();

        for ( HashMap<String, Object> relevantResourcesDict : relevantResourcesDictArray )
        {
            if( relevantResourcesDict.keySet().toArray()[0] != null )
            {
                relevantResourceIds.add((String) relevantResourcesDict.keySet().toArray()[0]);
            }
        }

        return relevantResourceIds;
    }

    public ArrayList<Resource> relevantResources()
    {
        ArrayList<Resource> relevantResources = new ArrayList<Resource>();

        for ( HashMap<String, Object> relevantResourcesDict : relevantResourcesDictArray )
        {
            // Same as relevantEvents: only resources already stored as values are returned.
            if( relevantResourcesDict.values().toArray()[0] != null )
            {
                relevantResources.add((Resource) relevantResourcesDict.values().toArray()[0]);
            }
        }

        return relevantResources;
    }

    // Relationships
    public static String[] outerRelationshipProperties() {
        // Lists the fields that hold id maps; links, whose objects are built from this record
        // itself, is returned by innerSharedRelationshipProperties instead.
        String[] outerRelationshipProperties = {
                "relevantEventsDictArray",
                "relevantResourcesDictArray"
        };
        return outerRelationshipProperties;
    }

    public static String[] innerSharedRelationshipProperties() {
        String[] innerSharedRelationshipProperties = {
                "links"
        };
        return innerSharedRelationshipProperties;
    }


    /**
     * Returns Event, Resource or Link for the matching field name and null for any other; a null
     * name throws NullPointerException.
     */
    public static Class relationshipObjectType(String relationshipProperty)
    {
        Class relationshipObjectType;
        switch ( relationshipProperty )
        {
            case "relevantEventsDictArray":
                relationshipObjectType = com.dorsavia.eventcast.model.firebase_objects.objects.Event.class; // Event
                break;
            case "relevantResourcesDictArray":
                relationshipObjectType = com.dorsavia.eventcast.model.firebase_objects.objects.Resource.class; // resource
                break;
            case "links":
                relationshipObjectType = com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.Link.class; // Link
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
