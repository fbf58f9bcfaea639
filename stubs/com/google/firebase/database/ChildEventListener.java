// Stand-in for Firebase Realtime Database's ChildEventListener (not served by any package registry).
// previousChildName is the key of the child before this one in key order (null for the first).
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    /** Receives the removed child's last data. */
    void onChildRemoved(DataSnapshot dataSnapshot);

    /** Never called: the in-memory database orders children by key only, so they never move. */
    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}
