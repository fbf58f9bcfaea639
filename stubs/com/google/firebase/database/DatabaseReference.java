// Stand-in for Firebase Realtime Database's DatabaseReference (not served by any package registry):
// a path in the in-memory FirebaseDatabase that can be read, listened to and written.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, Collections.unmodifiableList(new ArrayList<String>(path)), null, null);
    }

    /** One or several '/'-separated segments; a leading slash and empty segments are ignored. */
    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        return new DatabaseReference(database, append(path, pathString));
    }

    /** The last segment; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The location above; null for the root. */
    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(database, path.subList(0, path.size() - 1));
    }

    public DatabaseReference getRoot() {
        return database.getReference();
    }

    /** Replaces the data here (null deletes it). The tree changes at once; listeners are called later. */
    public Task<Void> setValue(Object value) {
        database.write(Collections.singletonList(path), Collections.singletonList(FirebaseDatabase.normalize(value)));
        return Tasks.forResult(null);
    }

    /** Replaces each named child (a key may be a '/' path; a null value deletes); other children stay. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        List<List<String>> paths = new ArrayList<List<String>>();
        List<Object> values = new ArrayList<Object>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            paths.add(append(path, entry.getKey()));
            values.add(FirebaseDatabase.normalize(entry.getValue()));
        }
        database.write(paths, values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** The root prints as a URL; a child prints as the root followed by "/seg1/seg2". */
    @Override
    public String toString() {
        StringBuilder url = new StringBuilder(FirebaseDatabase.ROOT_URL);
        for (String segment : path) {
            url.append('/').append(segment);
        }
        return url.toString();
    }

    static List<String> append(List<String> path, String pathString) {
        List<String> result = new ArrayList<String>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                result.add(segment);
            }
        }
        return result;
    }
}
