/*
 * Builds an event model from a realtime database snapshot and writes the signed-in user's
 * per-event state back to the database. The constructor reads the versioned _current node and
 * copies the scalar fields. It turns each relationship child into a single-entry map: id → null
 * when only an id is stored, or key → parsed object when the related record is embedded. The id
 * and object accessors read those maps back, and the static property-name arrays plus
 * relationshipObjectType describe the same fields by name. Each write method relies on key and
 * refExtension from the constructor: it reads the event's current data once and merges a copy of
 * it, with the user's choices, into that user's User_Event node.
 */
package com.dorsavia.eventcast.model.firebase_objects.objects;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorsavia.eventcast.FirebaseHelper;
import com.dorsavia.eventcast.helpers.TimeProfiler;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;
import com.dorsavia.eventcast.model.firebase_objects.indexes.User_Event;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.ImageGroup;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.Link;

import java.io.IOError;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relationship data lives in public lists of single-entry maps. Every map the constructor adds
 * holds exactly one key, and the accessors depend on that by reading element 0 of keySet() and
 * values().
 */
public class Event extends FirebaseObject implements Serializable {
    public List<HashMap<String,Object>> gamesDictArray = new ArrayList<>();
    public List<HashMap<String,Object>> performersDictArray = new ArrayList<>();
    public List<HashMap<String,Object>> peopleDictArray = new ArrayList<>();
    public List<HashMap<String,Object>> resourcesDictArray = new ArrayList<>();
    public List<HashMap<String,Object>> speakersDictArray = new ArrayList<>();
    public List<HashMap<String,Object>> toDosDictArray = new ArrayList<>();
    /**
     * Holds at most one entry, locationId → null, because the constructor reads a single
     * locationId rather than a list of children.
     */
    public HashMap<String,Object> locationDict = new HashMap<String, Object>();
    /**
     * The constructor fills this with id → null entries only, and does the same for tagsDictArray
     * below.
     */
    public List<HashMap<String,Object>> programsDictArray = new ArrayList<>();
    public List<HashMap<String,Object>> tagsDictArray = new ArrayList<>();
    /**
     * Parsed Link objects from the links child; unlike the relationship lists, no id-only form is
     * kept.
     */
    public ArrayList<Link> links = new ArrayList<>();

    /**
     * Built from milliseconds since the epoch; null when the stored value is missing or not a
     * number, and the same holds for endDate.
     */
    public Date startDate;
    public Date endDate;
    public  String information;
    public String name;

    /**
     * Stays null if the snapshot has no map under imageGroup or if parsing it throws IOError.
     */
    public ImageGroup imageGroup;

    /**
     * Names the child node the constructor descends into, so stored data must sit under the event
     * key, then this node, then _current.
     */
    public static String objectVersion() {
        return "_v1_0";
    }

    /**
     * Not read inside this class; the write methods build their paths with User_Event's class
     * version instead.
     */
    public static String objectClassVersion() {
        return "_v1_0";
    }

    /**
     * Lists the relationship fields whose children may hold either a bare id or an embedded
     * record. Each call returns a new array, so callers may change it freely, and the names must
     * match both the field names and the cases in relationshipObjectType.
     */
    public static  String[] outerPotentiallyDenormalizedRelationshipProperties(){
        String[] outerPotentiallyDenormalizedRelationshipPropertiesArray = {"gamesDictArray",
                "performersDictArray",
                "peopleDictArray",
                "resourcesDictArray",
                "speakersDictArray",
                "toDosDictArray"};
        return outerPotentiallyDenormalizedRelationshipPropertiesArray;
    }

    /**
     * Throws an Error and sets no relationship fields when _current under the version node is not
     * a map, for example when that node is missing or holds a plain string.
     */
    public Event(DataSnapshot rootSnapshot) {
        super(rootSnapshot);

        // Start of a timing measurement that is logged and accumulated at the end of the
        // constructor.
        long startTime = System.nanoTime();

        key = rootSnapshot.getKey();
        // Removes the root's URL text from the full reference URL, leaving the event's path below
        // the root; the write methods pass it to child() to re-read this event's node.
        refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(),"");

        DataSnapshot snapshot;
        if(rootSnapshot.child(objectVersion()).child("_current").getValue() instanceof  Map){
            snapshot = rootSnapshot.child(objectVersion()).child("_current");
        }
        else {
            throw new Error("Unable to construct: " +  this.getClass().getName());
        }

        // Raw map of the event's fields. The scalar reads below use it, while the relationship
        // loops walk snapshot children so each child keeps its own key.
        java.util.Map child = (java.util.Map)snapshot.getValue();

        // Accepts any Number because the database may return Long or Double; a stored 1500.9
        // becomes 1500 ms through longValue().
        if(child.get("startDate") instanceof  Number){
            startDate = new Date(((Number)child.get("startDate")).longValue());
        }
        else{
            startDate = null;
        }

        if(child.get("endDate") instanceof  Number){
            endDate = new Date(((Number)child.get("endDate")).longValue());
        }
        else{
            endDate = null;
        }

        // Any non-string value, such as a number, yields null rather than its text; name follows
        // the same rule.
        if(child.get("information") instanceof  String){
            information = child.get("information").toString();
        }
        else{
            information = null;
        }

        if(child.get("name") instanceof  String){
            name = child.get("name").toString();
        }
        else{
            name = null;
        }


        // A string child stores only the related id, so the map key is that value and the object
        // is null; for example, child "0" with value "g7" gives {"g7": null}. A map child is an
        // embedded Game keyed by its snapshot key. Children of any other type are dropped.
        for(DataSnapshot potentiallyDenormalizedSnapshot :snapshot.child("games").getChildren()){
            if(potentiallyDenormalizedSnapshot.getValue() instanceof  String){
                HashMap<String,Object> gameDict = new HashMap<String, Object>();
                gameDict.put(potentiallyDenormalizedSnapshot.getValue().toString(),null);
                gamesDictArray.add(gameDict);
            }
            else if(potentiallyDenormalizedSnapshot.getValue() instanceof  Map){
                HashMap<String,Object> gameDict = new HashMap<String, Object>();

                // If building the Game throws IOError, the entry is left out entirely, so the list
                // may hold fewer entries than the node has children.
                try{
                    Game game = new Game(potentiallyDenormalizedSnapshot);
                    gameDict.put(potentiallyDenormalizedSnapshot.getKey(),game);
                    gamesDictArray.add(gameDict);
                }catch(java.io.IOError e) {
                    //indicates the child object couldn't be processed
                }
            }

        }

        for(DataSnapshot potentiallyDenormalizedSnapshot :snapshot.child("performers").getChildren()){
            if(potentiallyDenormalizedSnapshot.getValue() instanceof  String){
                HashMap<String,Object> performerDict = new HashMap<String, Object>();
                performerDict.put(potentiallyDenormalizedSnapshot.getValue().toString(),null);
                performersDictArray.add(performerDict);
            }
            else if(potentiallyDenormalizedSnapshot.getValue() instanceof  Map){
                HashMap<String,Object> performerDict = new HashMap<String, Object>();

                try{
                    Performer newObj = new Performer(potentiallyDenormalizedSnapshot);
                    performerDict.put(potentiallyDenormalizedSnapshot.getKey(),newObj);
                    performersDictArray.add(performerDict);
                }catch(java.io.IOError e) {
                    //indicates the child object couldn't be processed
                }
            }

        }

        for(DataSnapshot potentiallyDenormalizedSnapshot :snapshot.child("people").getChildren()){
            if(potentiallyDenormalizedSnapshot.getValue() instanceof  String){
                HashMap<String,Object> personDict = new HashMap<String, Object>();
                personDict.put(potentiallyDenormalizedSnapshot.getValue().toString(),null);
                peopleDictArray.add(personDict);
            }
            else if(potentiallyDenormalizedSnapshot.getValue() instanceof  Map){
                HashMap<String,Object> personDict = new HashMap<String, Object>();

                try{
                    Person newObj = new Person(potentiallyDenormalizedSnapshot);
                    personDict.put(potentiallyDenormalizedSnapshot.getKey(),newObj);
                    peopleDictArray.add(personDict);
                }catch(java.io.IOError e) {
                    //indicates the child object couldn't be processed
                }
            }

        }

        for(DataSnapshot potentiallyDenormalizedSnapshot :snapshot.child("resources").getChildren()){
            if(potentiallyDenormalizedSnapshot.getValue() instanceof  String){
                HashMap<String,Object> resourceDict = new HashMap<String, Object>();
                resourceDict.put(potentiallyDenormalizedSnapshot.getValue().toString(),null);
                resourcesDictArray.add(resourceDict);
            }
            else if(potentiallyDenormalizedSnapshot.getValue() instanceof  Map){
                HashMap<String,Object> resourceDict = new HashMap<String, Object>();

                try{
                    Resource newObj = new Resource(potentiallyDenormalizedSnapshot);
                    resourceDict.put(potentiallyDenormalizedSnapshot.getKey(),newObj);
                    resourcesDictArray.add(resourceDict);
                }catch(java.io.IOError e) {
                    //indicates the child object couldn't be processed
                }
            }

        }

        for(DataSnapshot potentiallyDenormalizedSnapshot :snapshot.child("speakers").getChildren()){
            if(potentiallyDenormalizedSnapshot.getValue() instanceof  String){
                HashMap<String,Object> speakerDict = new HashMap<String, Object>();
                speakerDict.put(potentiallyDenormalizedSnapshot.getValue().toString(),null);
                speakersDictArray.add(speakerDict);
            }
            else if(potentiallyDenormalizedSnapshot.getValue() instanceof  Map){
                HashMap<String,Object> speakerDict = new HashMap<String, Object>();

                try{
                    Speaker newObj = new Speaker(potentiallyDenormalizedSnapshot);
                    speakerDict.put(potentiallyDenormalizedSnapshot.getKey(),newObj);
                    speakersDictArray.add(speakerDict);
                }catch(java.io.IOError e) {
                    //indicates the child object couldn't be processed
                }
            }

        }

        for(DataSnapshot potentiallyDenormalizedSnapshot :snapshot.child("toDos").getChildren()){
            if(potentiallyDenormalizedSnapshot.getValue() instanceof  String){
                HashMap<String,Object> toDoDict = new HashMap<String, Object>();
                toDoDict.put(potentiallyDenormalizedSnapshot.getValue().toString(),null);
                toDosDictArray.add(toDoDict);
            }
            else if(potentiallyDenormalizedSnapshot.getValue() instanceof  Map){
                HashMap<String,Object> toDoDict = new HashMap<String, Object>();

                try{
                    ToDo newObj = new ToDo(potentiallyDenormalizedSnapshot);
                    toDoDict.put(potentiallyDenormalizedSnapshot.getKey(),newObj);
                    toDosDictArray.add(toDoDict);
                }catch(java.io.IOError e) {
                    //indicates the child object couldn't be processed
                }
            }

        }

        // Any non-null locationId is stored through toString(), so a numeric id becomes text; its
        // value is null because the location record is not embedded here.
        if(child.get("locationId") != null){
            locationDict.put(child.get("locationId").toString(),null);
        }

        // Only string children count. Each entry is id → null, so programs() returns an empty list
        // for a freshly built event.
        for(DataSnapshot snap : snapshot.child("programIds").getChildren()){
            if( snap.getValue() instanceof  String){
                HashMap<String,Object> programDict = new HashMap<String, Object>();
                programDict.put(snap.getValue().toString(),null);
                programsDictArray.add(programDict);
            }
        }


        // Same rule as programIds: string children only, each stored as id → null, so tags() is
        // empty for a freshly built event.
        for(DataSnapshot snap : snapshot.child("tagIds").getChildren()){
            if( snap.getValue() instanceof  String){
                HashMap<String,Object> tagDict = new HashMap<>();
                tagDict.put(snap.getValue().toString(),null);
                tagsDictArray.add(tagDict);
            }
        }

        // The type check keeps a missing or scalar imageGroup from reaching the ImageGroup
        // constructor, and the catch leaves the field null on IOError.
        if (snapshot.child("imageGroup").getValue() instanceof Map) {
            try {
                imageGroup = new ImageGroup(snapshot.child("imageGroup"));
            }
            catch (java.io.IOError e) {
                // do nothing
            }
        }

        // Only map children become Link objects. This loop has no catch, so any exception from
        // Link's constructor ends this constructor.
        for (DataSnapshot linkSnap : snapshot.child("links").getChildren()) {
            if (linkSnap.getValue() instanceof Map) {
                Link link = new Link(linkSnap);
                links.add(link);
            }
        }

        long endTime = System.nanoTime();
        // Integer division gives whole milliseconds, and dividing by 1000 then gives seconds:
        // 2,750,000 ns becomes 2 ms and is logged as 0.002.
        long timeElapsed = (endTime - startTime)/1000000;
        Log.d("Speedtime", "END"+(double)timeElapsed/1000);
        // Adds this construction's seconds to the shared TimeProfiler singleton, so the TOTAL log
        // grows across every Event built.
        TimeProfiler.getInstance().total += (double)timeElapsed/1000;
        Log.d("Speedtime", "TOTAL"+TimeProfiler.getInstance().total);

        //every item in the dict should equal null for any non-denormalized relationship

    }

    /**
     * Returns ids for both stored forms, in list order. It relies on every map having one key,
     * because toArray()[0] on an empty map throws ArrayIndexOutOfBoundsException.
     */
    public ArrayList<String> gameIds(){
        ArrayList<String> gameIds =  new ArrayList<>();
        for(HashMap<String,Object> gameDict:gamesDictArray ){
            if(gameDict.keySet().toArray()[0] != null) {
                gameIds.add((String)gameDict.keySet().toArray()[0]);
            }
        }
        return gameIds;
    }

    /**
     * Returns only embedded Games. Id-only entries hold null and are skipped, so this list can be
     * shorter than gameIds().
     */
    public ArrayList<Game> games(){
        ArrayList<Game> games =  new ArrayList<>();
        for(HashMap<String,Object> gameDict:gamesDictArray ){
            if (gameDict.values().toArray()[0] != null) {
                games.add((Game)gameDict.values().toArray()[0]);
            }
        }
        return games;
    }

    /**
     * Same single-key reading as gameIds(); each id/object accessor pair below follows that
     * pattern for its own list.
     */
    public ArrayList<String> performerIds(){
        ArrayList<String> ids =  new ArrayList<>();
        for(HashMap<String,Object> performerDict:performersDictArray ){
            if(performerDict.keySet().toArray()[0] != null) {
                ids.add((String)performerDict.keySet().toArray()[0]);
            }
        }
        return ids;
    }

    /**
     * Casts each non-null value to Performer; an entry holding another non-null type would throw
     * ClassCastException.
     */
    public ArrayList<Performer> performers(){
        ArrayList<Performer> objArray =  new ArrayList<>();
        for(HashMap<String,Object> dict :performersDictArray ){
            if (dict.values().toArray()[0] != null) {
                objArray.add((Performer)dict.values().toArray()[0]);
            }
        }
        return objArray;
    }

    public ArrayList<String> peopleIds(){
        ArrayList<String> ids =  new ArrayList<>();
        for(HashMap<String,Object> personDict:peopleDictArray ){
            if(personDict.keySet().toArray()[0] != null) {
                ids.add((String)personDict.keySet().toArray()[0]);
            }
        }
        return ids;
    }

    public ArrayList<Person> people(){
        ArrayList<Person> objArray =  new ArrayList<>();
        for(HashMap<String,Object> dict :peopleDictArray ){
            if (dict.values().toArray()[0] != null) {
                objArray.add((Person)dict.values().toArray()[0]);
            }
        }
        return objArray;
    }

    public ArrayList<String> resourceIds(){
        ArrayList<String> ids =  new ArrayList<>();
        for(HashMap<String,Object> resourceDict:resourcesDictArray ){
            if(resourceDict.keySet().toArray()[0] != null) {
                ids.add((String)resourceDict.keySet().toArray()[0]);
            }
        }
        return ids;
    }

    public ArrayList<Resource> resources(){
        ArrayList<Resource> objArray =  new ArrayList<>();
        for(HashMap<String,Object> dict :resourcesDictArray ){
            if (dict.values().toArray()[0] != null) {
                objArray.add((Resource)dict.values().toArray()[0]);
            }
        }
        return objArray;
    }

    public ArrayList<String> speakerIds(){
        ArrayList<String> ids =  new ArrayList<>();
        for(HashMap<String,Object> speakerDict:speakersDictArray ){
            if(speakerDict.keySet().toArray()[0] != null) {
                ids.add((String)speakerDict.keySet().toArray()[0]);
            }
        }
        return ids;
    }

    public ArrayList<Speaker> speakers(){
        ArrayList<Speaker> objArray =  new ArrayList<>();
        for(HashMap<String,Object> dict :speakersDictArray ){
            if (dict.values().toArray()[0] != null) {
                objArray.add((Speaker)dict.values().toArray()[0]);
            }
        }
        return objArray;
    }

    public ArrayList<String> toDoIds(){
        ArrayList<String> ids =  new ArrayList<>();
        for(HashMap<String,Object> toDoDict:toDosDictArray ){
            if(toDoDict.keySet().toArray()[0] != null) {
                ids.add((String)toDoDict.keySet().toArray()[0]);
            }
        }
        return ids;
    }

    public ArrayList<ToDo> toDos(){
        ArrayList<ToDo> objArray =  new ArrayList<>();
        for(HashMap<String,Object> dict :toDosDictArray ){
            if (dict.values().toArray()[0] != null) {
                objArray.add((ToDo)dict.values().toArray()[0]);
            }
        }
        return objArray;
    }

    /**
     * Names the relationship fields the constructor fills only with ids, never with embedded
     * objects; a new array is returned on each call.
     */
    public static  String[] outerRelationshipProperties(){
        String[] outerRelationshipProperties = {"locationDict",
                "programsDictArray",
                "tagsDictArray"};
    return outerRelationshipProperties;
    }

    /**
     * Checks the length first because the constructor leaves locationDict empty when locationId is
     * absent, unlike the list accessors, which assume non-empty maps.
     */
    public String locationId(){
        if (locationDict.keySet().toArray().length > 0) {
            if (locationDict.keySet().toArray()[0] != null) {
                return (String) locationDict.keySet().toArray()[0];
            }
        }
        return null;
    }

    //returns nil if not denormalized or if there is no location
    public Location location(){
        // The constructor stores only null here, so this returns null for a freshly built event.
        if (locationDict.values().toArray().length > 0) {
            if(locationDict.values().toArray()[0] != null){
                return  (Location) locationDict.values().toArray()[0];
            }
        }
        return null;
    }

    public ArrayList<String> programIds(){
        ArrayList<String> ids =  new ArrayList<>();
        for(HashMap<String,Object> programDict:programsDictArray ){
            if(programDict.keySet().toArray()[0] != null) {
                ids.add((String)programDict.keySet().toArray()[0]);
            }
        }
        return ids;
    }

    /**
     * Skips id-only entries; since the constructor adds nothing but those, objects appear here
     * only if programsDictArray is filled after construction.
     */
    public ArrayList<Program> programs(){
        ArrayList<Program> programsArray =  new ArrayList<>();
        for(HashMap<String,Object> programDict:programsDictArray ){
            if (programDict.values().toArray()[0] != null) {
                programsArray.add((Program)programDict.values().toArray()[0]);
            }
        }
        return programsArray;
    }

    public ArrayList<String> tagIds(){
        ArrayList<String> ids = new ArrayList<>();
        for(HashMap<String,Object> tagDict:tagsDictArray ){
            if(tagDict.keySet().toArray()[0] != null) {
                ids.add((String)tagDict.keySet().toArray()[0]);
            }
        }
        return ids;
    }

    public ArrayList<Tag> tags(){
        ArrayList<Tag> tagsArray = new ArrayList<>();
        for(HashMap<String,Object> tagDict:tagsDictArray ){
            if (tagDict.values().toArray()[0] != null) {
                tagsArray.add((Tag)tagDict.values().toArray()[0]);
            }
        }
        return tagsArray;
    }

    /**
     * Names the fields built from nested objects stored inside the event's own data rather than
     * from references to other records.
     */
    public static  String[] innerSharedRelationshipProperties(){
        String[] innerPublicRelationshipProperties = {"imageGroup", "links"};
        return innerPublicRelationshipProperties;
    }

    /**
     * Maps each name from the three property arrays to its element class, for example
     * "tagsDictArray" → Tag. Any other name returns null, and a null argument makes the string
     * switch throw NullPointerException.
     */
    public static Class relationshipObjectType(String property){
        Class resultClass;
        switch(property) {
            case "gamesDictArray" :
                resultClass =  Game.class;
                break;
            case "performersDictArray" :
                resultClass =  Performer.class;
                break;
            case "peopleDictArray" :
                resultClass =  Person.class;
                break;
            case "resourcesDictArray" :
                resultClass =  Resource.class;
                break;
            case "speakersDictArray" :
                resultClass =  Speaker.class;
                break;
            case "toDosDictArray" :
                resultClass =  ToDo.class;
                break;
            case "locationDict" :
                resultClass =  Location.class;
                break;
            case "programsDictArray" :
                resultClass =  Program.class;
                break;
            case "tagsDictArray" :
                resultClass =  Tag.class;
                break;
            case "imageGroup" :
                resultClass =  ImageGroup.class;
                break;
            case "links" :
                resultClass =  Link.class;
                break;
            default :
                resultClass =  null;

        }
        return resultClass;
    }

    /**
     * The date arguments are not read, and callers get back the very list instance they passed in.
     */
    public static ArrayList<Event> eventsStartingBetweenDates(ArrayList<Event> eventArray, Date startingDate, Date endDate) {
        //no filtering is applied; the events are returned unchanged


        return eventArray;
    }

    /**
     * Does nothing when no user is signed in. Otherwise it reads the event's own node once and
     * merges into the user's User_Event _current node: scheduled, the creation stamps and a full
     * copy of the event data under containedEvent.
     */
    public void setUserScheduled(final Boolean scheduled) {
        if(FirebaseHelper.currentUserId() != null) {
            Log.d("set user scheduled", "current userId: " + FirebaseHelper.currentUserId());
            // Resolved before the read, so the callback writes to this user's node for this
            // event's key.
            final DatabaseReference eventUserObjRef = FirebaseHelper.firebaseDatabaseReferenceForUser_EventWithUserIdWithEventId(FirebaseHelper.currentUserId(),key).child(User_Event.objectClassVersion() + "/_current");
            FirebaseDatabase.getInstance().getReference().child(refExtension).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // updateChildren replaces only the keys put here, so other children of the
                    // User_Event node, such as calendarEventIds, are kept; a null scheduled
                    // deletes that child.
                    HashMap<String, Object> dict = new HashMap<String, Object>();

                    dict.put("scheduled", scheduled);

                    // Overwritten on every call, so it records the latest write rather than the
                    // first.
                    dict.put("_createdAt", System.currentTimeMillis());
                    dict.put("_createdBy", FirebaseHelper.currentUserId());

                    HashMap<Object, Object> containedEventDict = new HashMap<Object, Object>();

                    // The event's raw data as just read; if the event node no longer exists, this
                    // is null and the merge removes the containedEvent child.
                    containedEventDict =   (HashMap)dataSnapshot.getValue();

                    dict.put("containedEvent", containedEventDict);

                    eventUserObjRef.updateChildren(dict);

                }
                // A cancelled read writes nothing and reports nothing to the caller.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // nothing to do
                }
            });
        }
    }

    /**
     * Refreshes the same stamps and containedEvent copy as setUserScheduled without touching
     * scheduled. It then records the id under calendarEventIds keyed by itself, e.g. "c42" →
     * "c42", so adding one id twice leaves a single entry.
     */
    public void addCalendarEventId(final String calendarEventId) {
        if(FirebaseHelper.currentUserId() != null) {
            Log.d("Calendar", "current userId: " + FirebaseHelper.currentUserId());
            final DatabaseReference eventUserObjRef = FirebaseHelper.firebaseDatabaseReferenceForUser_EventWithUserIdWithEventId(FirebaseHelper.currentUserId(),key).child(User_Event.objectClassVersion() + "/_current");
            FirebaseDatabase.getInstance().getReference().child(refExtension).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    HashMap<String, Object> dict = new HashMap<String, Object>();

                    dict.put("_createdAt", System.currentTimeMillis());
                    dict.put("_createdBy", FirebaseHelper.currentUserId());

                    HashMap<Object, Object> containedEventDict = new HashMap<Object, Object>();

                    containedEventDict =   (HashMap)dataSnapshot.getValue();

                    dict.put("containedEvent", containedEventDict);

                    eventUserObjRef.updateChildren(dict);


                    // Sent as a separate write after the merge; calendarEventIds is not among the
                    // merged keys, so the merge cannot overwrite it.
                    eventUserObjRef.child("calendarEventIds").child(calendarEventId).setValue(calendarEventId);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // nothing to do
                }
            });
        }
    }

    /**
     * Mirrors addCalendarEventId: the same merge, then it deletes calendarEventIds/<id>, and
     * removing an id that is absent leaves the data unchanged.
     */
    public void removeCalendarEventId(final String calendarEventId) {
        if(FirebaseHelper.currentUserId() != null) {
            Log.d("Calendar", "current userId: " + FirebaseHelper.currentUserId());
            final DatabaseReference eventUserObjRef = FirebaseHelper.firebaseDatabaseReferenceForUser_EventWithUserIdWithEventId(FirebaseHelper.currentUserId(),key).child(User_Event.objectClassVersion() + "/_current");
            FirebaseDatabase.getInstance().getReference().child(refExtension).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    HashMap<String, Object> dict = new HashMap<String, Object>();

                    dict.put("_createdAt", System.currentTimeMillis());
                    dict.put("_createdBy", FirebaseHelper.currentUserId());

                    HashMap<Object, Object> containedEventDict = new HashMap<Object, Object>();

                    containedEventDict =   (HashMap)dataSnapshot.getValue();

                    dict.put("containedEvent", containedEventDict);

                    eventUserObjRef.updateChildren(dict);

                    eventUserObjRef.child("calendarEventIds").child(calendarEventId).removeValue();
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // nothing to do
                }
            });
        }
    }

    /**
     * Leaves scheduled untouched and refreshes the stamps and containedEvent like the other write
     * methods.
     */
    public void setUserAlertOffset(final Integer miliseconds) {
        if(FirebaseHelper.currentUserId() != null) {
            Log.d("set user scheduled", "current userId: " + FirebaseHelper.currentUserId());
            final DatabaseReference eventUserObjRef = FirebaseHelper.firebaseDatabaseReferenceForUser_EventWithUserIdWithEventId(FirebaseHelper.currentUserId(),key).child(User_Event.objectClassVersion() + "/_current");
            FirebaseDatabase.getInstance().getReference().child(refExtension).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    HashMap<String, Object> dict = new HashMap<String, Object>();

                    dict.put("_createdAt", System.currentTimeMillis());
                    dict.put("_createdBy", FirebaseHelper.currentUserId());

                    HashMap<Object, Object> containedEventDict = new HashMap<Object, Object>();

                    containedEventDict =   (HashMap)dataSnapshot.getValue();

                    dict.put("containedEvent", containedEventDict);

                    // Both branches put the argument's value. The null case keeps the key present
                    // in the merge, so a null clears any previous offset instead of leaving it in
                    // place.
                    if (miliseconds != null) {
                        dict.put("alertOffset", miliseconds);
                    }
                    else {
                        dict.put("alertOffset", null);
                    }

                    eventUserObjRef.updateChildren(dict);

                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // nothing to do
                }
            });
        }
    }



    /**
     * Combines setUserScheduled and setUserAlertOffset into one read and one merge, so both values
     * land in the same update.
     */
    public void setUserScheduledAndUserAlertOffset(final Boolean scheduled, final Integer miliseconds) {
        if(FirebaseHelper.currentUserId() != null) {
            Log.d("set user scheduled", "current userId: " + FirebaseHelper.currentUserId());
            final DatabaseReference eventUserObjRef = FirebaseHelper.firebaseDatabaseReferenceForUser_EventWithUserIdWithEventId(FirebaseHelper.currentUserId(),key).child(User_Event.objectClassVersion() + "/_current");
            FirebaseDatabase.getInstance().getReference().child(refExtension).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    HashMap<String, Object> dict = new HashMap<String, Object>();

                    dict.put("scheduled", scheduled);

                    dict.put("_createdAt", System.currentTimeMillis());
                    dict.put("_createdBy", FirebaseHelper.currentUserId());

                    HashMap<Object, Object> containedEventDict = new HashMap<Object, Object>();

                    containedEventDict =   (HashMap)dataSnapshot.getValue();

                    dict.put("containedEvent", containedEventDict);

                    if (miliseconds != null) {
                        dict.put("alertOffset", miliseconds);
                    }
                    else {
                        dict.put("alertOffset", null);
                    }

                    eventUserObjRef.updateChildren(dict);

                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // nothing to do
                }
            });
        }
    }
    /**
     * Adds no cleanup of its own and only defers to the superclass.
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }
}
