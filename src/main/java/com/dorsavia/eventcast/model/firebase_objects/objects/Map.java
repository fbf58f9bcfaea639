/*
 * Turns a map record in a database snapshot into an object, reading only the node under the
 * version key and "_current". Besides its scalar fields and the one-entry id maps for the
 * organization and tags, it reads locations stored either as id strings or as embedded location
 * objects, and builds a Location for each embedded one. The accessors return ids or
 * already-present objects from those maps. Because the class is named Map, java.util.Map is
 * written out in full wherever the collection type is meant.
 */
package com.dorsavia.eventcast.model.firebase_objects.objects;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Map extends FirebaseObject implements Serializable {

    public String name;
    public Number defaultZoom;
    public Number latitude;
    public Number longitude;
    public String imageUrl;
    public String type;
    public HashMap<String, Object> organizationDict = new HashMap<String, Object>();
    public List<HashMap<String, Object>> tagsDictArray = new ArrayList<HashMap<String, Object>>();
    /**
     * Each entry maps a location id to null for an id-only location, or to a Location built from
     * the embedded child.
     */
    public List<HashMap<String, Object>> locationsDictArray = new ArrayList<HashMap<String, Object>>();

    // Constructors
    public Map(DataSnapshot snap)
    {
        super(snap);

        key = snap.getKey();
        // Path below the database root, found by deleting the root's string form from the
        // reference string.
        refExtension = snap.getRef().toString().replaceAll(snap.getRef().getRoot().toString(), "");

        DataSnapshot currentVersionSnap = snap.child(Map.objectVersion()).child("_current");
        // A missing or non-object version node fails construction with an Error.
        if( !(currentVersionSnap.getValue() instanceof java.util.Map ))
        {
            throw new java.lang.Error("Unable to construct: " + this.getClass().getName());
        }

        java.util.Map properties = (java.util.Map) currentVersionSnap.getValue();

        if( properties.get("name") instanceof String)
        {
            this.name = properties.get("name").toString();
        }
        else
        {
            this.name = null;
        }

        if( properties.get("defaultZoom") instanceof Number)
        {
            // Zoom is truncated to a whole Long, so a stored 12.9 becomes 12.
            this.defaultZoom = ((Number) properties.get("defaultZoom")).longValue();
        }
        else
        {
            this.defaultZoom = null;
        }

        if( properties.get("latitude") instanceof Number)
        {
            // Coordinates become Double; a non-number leaves them null.
            this.latitude = ((Number) properties.get("latitude")).doubleValue();
        }
        else
        {
            this.latitude = null;
        }

        if( properties.get("longitude") instanceof Number)
        {
            this.longitude = ((Number) properties.get("longitude")).doubleValue();
        }
        else
        {
            this.longitude = null;
        }

        if( properties.get("imageUrl") instanceof String)
        {
            this.imageUrl = properties.get("imageUrl").toString();
        }
        else
        {
            this.imageUrl = null;
        }

        if( properties.get("type") instanceof String)
        {
            this.type = properties.get("type").toString();
        }
        else
        {
            this.type = null;
        }

        if( properties.get("organizationId") != null )
        {
            // Any non-null organizationId is kept as its text form.
            organizationDict.put(properties.get("organizationId").toString(), null);
        }

        DataSnapshot snapTagIds = currentVersionSnap.child("tagIds");
        for (DataSnapshot child : snapTagIds.getChildren()) {
            // Tag children that are not strings are ignored.
            if (child.getValue() instanceof String) {
                HashMap<String, Object> tagsDict = new HashMap<String, Object>();
                tagsDict.put(child.getValue().toString(), null);
                tagsDictArray.add(tagsDict);
            }
        }

        // Locations are stored either as plain ids or as embedded objects
        DataSnapshot snapLocations = currentVersionSnap.child("locations");
        // An absent locations node has no children, so the list stays empty.
        for (DataSnapshot child : snapLocations.getChildren()) {
            // A string child is taken as a location id whose Location is left null.
            if (child.getValue() instanceof String) {
                HashMap<String, Object> locationsDict = new HashMap<String, Object>();
                locationsDict.put(child.getValue().toString(), null);
                locationsDictArray.add(locationsDict);
            }
            else if( child.getValue() instanceof java.util.Map) {
                HashMap<String, Object> locationsDict = new HashMap<String, Object>();
                // Location's constructor throws Error for an object with no valid current-version
                // node; catching Error drops just that location instead of failing the whole map.
                try {
                    Location populateChild = new Location(child);
                    // The child's own key, not a stored string, becomes the location id here.
                    locationsDict.put(child.getKey(), populateChild);
                    locationsDictArray.add(locationsDict);
                }
                catch(Error e)
                {
                    // skip locations that cannot be read
                }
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
        // Returns the only organization id, or null when none was read.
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
            // Null until an Organization is stored as the value.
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
            // Each tag map must hold an entry, as element 0 is read unchecked.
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
            // Leaves out tags whose object is still null.
            if( tagsDict.values().toArray()[0] != null )
            {
                tags.add((Tag) tagsDict.values().toArray()[0]);
            }
        }

        return tags;
    }

    // MARK: Managing Locations Relationship
    public ArrayList<String> locationIds() {
        ArrayList<String> locationIds = new ArrayList<String>();

        for ( HashMap<String, Object> locationsDict : locationsDictArray )
        {
            // Collects ids for both id-only and embedded locations, in the order they were read.
            if( locationsDict.keySet().toArray()[0] != null )
            {
                locationIds.add((String) locationsDict.keySet().toArray()[0]);
            }
        }

        return locationIds;
    }

    public ArrayList<Location> locations()
    {
        ArrayList<Location> locations = new ArrayList<Location>();

        for ( HashMap<String, Object> locationsDict : locationsDictArray )
        {
            // Only embedded locations, or ones whose value other code has filled, appear here;
            // id-only entries are skipped.
            if( locationsDict.values().toArray()[0] != null )
            {
                locations.add((Location) locationsDict.values().toArray()[0]);
            }
        }

        return locations;
    }

    // Relationships
    public static String[] outerRelationshipProperties() {
        // locationsDictArray is not in this list; it is returned by
        // outerPotentiallyDenormalizedRelationshipProperties, whose entries may already hold
        // embedded Location objects.
        String[] outerRelationshipProperties = {
                "organizationDict",
                "tagsDictArray"
        };
        return outerRelationshipProperties;
    }

    public static String[] outerPotentiallyDenormalizedRelationshipProperties() {
        String[] outerPotentiallyDenormalizedRelationshipProperties = {
                "locationsDictArray"
        };
        return outerPotentiallyDenormalizedRelationshipProperties;
    }


    /**
     * Gives the class stored in each relationship field; unknown names give null and a null name
     * throws NullPointerException.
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
            case "locationsDictArray":
                relationshipObjectType = com.dorsavia.eventcast.model.firebase_objects.objects.Location.class; // locations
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
