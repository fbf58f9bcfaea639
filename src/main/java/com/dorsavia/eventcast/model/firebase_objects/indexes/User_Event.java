/*
 * Builds a user-to-event index entry from a DataSnapshot. The userId and eventId come from the
 * node's path: the grandparent key and the node's own key. Scheduling data comes from the
 * "_current" map under objectVersion(). A full Event copy is parsed when one is embedded under
 * "containedEvent". The static relationship methods let generic code discover that
 * "containedEvent" maps to Event.
 */
package com.dorsavia.eventcast.model.firebase_objects.indexes;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;
import com.dorsavia.eventcast.model.firebase_objects.objects.Event;

import java.io.IOError;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

public class User_Event extends FirebaseObject implements Serializable {

    @Override
    protected void finalize() throws Throwable { super.finalize(); }

    public static String objectVersion() { return FirebaseObject.objectVersion(); }
    public static String objectClassVersion() { return FirebaseObject.objectClassVersion(); }

    // Codeable properties
    public String userId;
    public String eventId;
    /**
     * Starts empty, so an entry without ids yields an empty list rather than null.
     */
    public ArrayList<String> calendarEventIds = new ArrayList<>();
    public Integer alertOffset;
    public Boolean scheduled;

    // Relationship properties
    /// Outer
    public static String[] outerDenormalizedRelationshipProperties() {
        // "containedEvent" is held as an embedded copy instead of an id reference.
        return new String[] {"containedEvent"};
    }

    // Mapping methods

    public static Class relationshipObjectType (String relationshipProperty){
        switch (relationshipProperty) {
            case "containedEvent": return Event.class;
            // Any property name other than "containedEvent" gets null, so callers must check for
            // it.
            default: return null;
        }
    }

    ///// Denormalization methods
    public Event containedEvent;

    // Constructor methods
    public User_Event(DataSnapshot rootSnapshot) {
        super(rootSnapshot);

        key = rootSnapshot.getKey();
        refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");

        // Every field is read from this versioned "_current" child, never from the root snapshot
        // directly.
        DataSnapshot currentSnapshot = rootSnapshot.child(objectVersion()).child("_current");
        if (currentSnapshot.getValue() instanceof Map<?, ?>) {
            // userId property
            userId = rootSnapshot.getRef().getParent().getParent().getKey();

            // eventId property
            eventId = rootSnapshot.getKey();

            // Codeable properties
            /// Scalar properties
            /// alertOffset property
            Object potentialAlertOffset = Objects.requireNonNull((Map<?, ?>) currentSnapshot.getValue()).get("alertOffset");
            // Any stored Number is truncated to an int, so 15 or 15.0 give 15 and 2.7 gives 2. A
            // non-number or missing value leaves alertOffset null.
            alertOffset = potentialAlertOffset instanceof Number ? ((Number) potentialAlertOffset).intValue() : null;
            /// scheduled property
            scheduled = currentSnapshot.child("scheduled").getValue() instanceof Boolean ? (Boolean) Objects.requireNonNull((Map<?, ?>) currentSnapshot.getValue()).get("scheduled") : null;
            /// calendarEventIds property
            for (DataSnapshot idSnapshot : currentSnapshot.child("calendarEventIds").getChildren()) {
                // Entries that are not strings are skipped silently. The list order follows the
                // snapshot's child order.
                if (idSnapshot.getValue() instanceof String) {
                    calendarEventIds.add(idSnapshot.getValue().toString());
                }
            }

            // Denormalized properties
            if (currentSnapshot.child("containedEvent").getValue() instanceof Map<?, ?>) {
                // The embedded event is parsed only when it is a map; otherwise containedEvent
                // stays null. An IOError from Event is turned into an Error, so a bad embedded
                // event makes the whole entry fail.
                try { containedEvent = new Event(currentSnapshot.child("containedEvent")); } catch (IOError e) { throw new Error("Unable to construct: " + Event.class.getName()); }
            }

        } else {
            // Reached when "_current" is missing or not a map.
            throw new Error("Unable to construct: " + this.getClass().getName());
        }
    }

}
