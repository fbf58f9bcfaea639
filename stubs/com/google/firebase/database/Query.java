// Stand-in for Firebase Realtime Database's Query (not served by any package registry): a location in the
// in-memory FirebaseDatabase, optionally narrowed by orderByChild(path).equalTo(value).
package com.google.firebase.database;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;          // segments from the root; never changed
    private final String orderByChildPath;  // null: the children are not compared
    private final String equalToValue;      // null: no filter

    Query(FirebaseDatabase database, List<String> path, String orderByChildPath, String equalToValue) {
        this.database = database;
        this.path = path;
        this.orderByChildPath = orderByChildPath;
        this.equalToValue = equalToValue;
    }

    public Query orderByChild(String path) {
        if (path == null) {
            throw new NullPointerException("Can't pass null for argument 'path' in orderByChild()");
        }
        // Replaces any earlier orderByChild, unlike Firebase, which throws when two orderBy calls
        // are combined.
        return new Query(database, this.path, path, equalToValue);
    }

    /** Keeps the children whose value at the orderByChild path is this string. */
    public Query equalTo(String value) {
        // Firebase itself accepts equalTo() without an orderBy call, ordering by priority.
        if (orderByChildPath == null) {
            throw new UnsupportedOperationException("This stand-in supports equalTo() only after orderByChild()");
        }
        return new Query(database, path, orderByChildPath, value);
    }

    /** Calls the listener with the current data, then again after every write that changes it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener, null, false);
        return listener;
    }

    /** Calls the listener once with the current data. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(this, listener, null, true);
    }

    /** Calls onChildAdded for every current child, then reports added, changed and removed children. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addListener(this, null, listener, false);
        return listener;
    }

    /** Stops calling this listener for changes at this location. */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeListener(path, listener);
    }

    /** Nothing to keep in sync: all the data is local. */
    public void keepSynced(boolean keepSynced) {
    }

    DatabaseReference location() {
        return new DatabaseReference(database, path);
    }

    /** The data this query shows, given the node at its location. */
    Object view(Object node) {
        // Without equalTo the children stay in key order, unlike Firebase, which sorts them by the
        // orderByChild value.
        if (equalToValue == null) {
            return node;
        }
        List<String> childPath = DatabaseReference.append(Collections.<String>emptyList(), orderByChildPath);
        TreeMap<String, Object> matching = new TreeMap<String, Object>(FirebaseDatabase.KEY_ORDER);
        for (Map.Entry<String, Object> child : FirebaseDatabase.children(node).entrySet()) {
            if (equalToValue.equals(FirebaseDatabase.childNode(child.getValue(), childPath))) {
                matching.put(child.getKey(), child.getValue());
            }
        }
        return matching.isEmpty() ? null : matching;
    }
}
