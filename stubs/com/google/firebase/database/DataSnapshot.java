// Stand-in for Firebase Realtime Database's DataSnapshot (not served by any package registry):
// an unchanging copy of the data at one location of the in-memory FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;  // a node of the tree; the tree never changes a node it holds

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** String, Long (whole numbers), Double, Boolean, HashMap, ArrayList (array-like nodes), or null. */
    public Object getValue() {
        return FirebaseDatabase.toJava(node);
    }

    public boolean exists() {
        return node != null;
    }

    /** The data at a relative path; an empty snapshot if there is none. */
    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        List<String> relative = childRef.path.subList(ref.path.size(), childRef.path.size());
        return new DataSnapshot(childRef, FirebaseDatabase.childNode(node, relative));
    }

    /** The children in Firebase's key order (integer keys first, numerically; then the others). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        for (Map.Entry<String, Object> entry : FirebaseDatabase.children(node).entrySet()) {
            children.add(new DataSnapshot(ref.child(entry.getKey()), entry.getValue()));
        }
        return Collections.unmodifiableList(children);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
