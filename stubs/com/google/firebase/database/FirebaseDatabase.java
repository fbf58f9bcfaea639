// Stand-in for Firebase Realtime Database (not served by any package registry): a small in-memory
// database written from EventCast's own calls. It keeps a tree of values, answers orderByChild/equalTo
// queries, and calls value and child listeners back on the main thread after the call that caused them.
// Its first content can come from a JSON file named by the system property "eventcast.database".
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Offers only getReference() with no path, unlike Firebase's own class, which also has
 * getReference(String) and setPersistenceEnabled().
 */
public class FirebaseDatabase {

    /** Setting: path of a JSON file loaded as the initial tree when the database is first used. */
    static final String DATABASE_FILE_PROPERTY = "eventcast.database";

    /** What the root reference prints; every child prints this followed by "/seg1/seg2...". */
    static final String ROOT_URL = "https://eventcast-local.firebaseio.com";

    /** Firebase's key order: keys that are 32-bit integers first (numerically), then the others as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a);
            Integer ib = intKey(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    private final Object application;

    // The tree. An inner node is a TreeMap<String, Object> ordered by KEY_ORDER that is never changed once
    // it is in the tree (a write copies the nodes along its path), so a snapshot can keep a node as it is.
    // Leaves are String, Long, Double or Boolean. An absent or empty node is null.
    private Object root;

    private final List<Registration> registrations = new ArrayList<Registration>();

    private FirebaseDatabase(Object application, Object root) {
        this.application = application;
        this.root = root;
    }

    /** One database per application (see currentApplication), loaded from the JSON file when it is made. */
    public static synchronized FirebaseDatabase getInstance() {
        Object application = currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseDatabase(application, loadInitialTree());
        }
        return instance;
    }

    // The application object this instance belongs to (found by reflection: ActivityThread is not public
    // API). A device has one per process; Robolectric makes a new one for every test, so each test gets
    // a fresh database (loaded again from the JSON file) instead of the previous test's data and listeners.
    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    // ---- writing and listening (used by DatabaseReference and Query) ----

    /** Writes each (already normalized) value at its path as one change, then notifies the listeners. */
    synchronized void write(List<List<String>> paths, List<Object> values) {
        for (int i = 0; i < paths.size(); i++) {
            root = setAt(root, paths.get(i), 0, values.get(i));
        }
        List<Runnable> events = new ArrayList<Runnable>();
        // like Firebase, child events of a change come before value events
        for (int pass = 0; pass < 2; pass++) {
            for (Registration registration : registrations) {
                boolean isChildListener = registration.childListener != null;
                if (isChildListener != (pass == 0) || !touches(registration.query.path, paths)) {
                    continue;
                }
                Object newView = registration.query.view(childNode(root, registration.query.path));
                Object oldView = registration.lastView;
                if (newView == oldView || (newView != null && newView.equals(oldView))) {
                    continue;
                }
                registration.lastView = newView;
                if (isChildListener) {
                    childEvents(registration, oldView, newView, events);
                } else {
                    valueEvent(registration.valueListener, registration.query.location(), newView, events);
                }
            }
        }
        post(events);
    }

    synchronized void addListener(Query query, ValueEventListener valueListener, ChildEventListener childListener,
                                  boolean once) {
        Object view = query.view(childNode(root, query.path));
        List<Runnable> events = new ArrayList<Runnable>();
        Registration registration = new Registration(query, valueListener, childListener);
        registration.lastView = view;
        if (childListener != null) {
            childEvents(registration, null, view, events);
        } else {
            valueEvent(valueListener, query.location(), view, events);
        }
        if (!once) {
            registrations.add(registration);
        }
        post(events);
    }

    synchronized void removeListener(List<String> path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.query.path.equals(path)
                    && (registration.valueListener != null ? registration.valueListener : registration.childListener) == listener) {
                it.remove();
            }
        }
    }

    private static boolean touches(List<String> listenedPath, List<List<String>> writtenPaths) {
        for (List<String> written : writtenPaths) {
            int n = Math.min(written.size(), listenedPath.size());
            if (written.subList(0, n).equals(listenedPath.subList(0, n))) {
                return true;
            }
        }
        return false;
    }

    private static void valueEvent(final ValueEventListener listener, DatabaseReference location, Object view,
                                   List<Runnable> events) {
        final DataSnapshot snapshot = new DataSnapshot(location, view);
        events.add(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static void childEvents(Registration registration, Object oldView, Object newView, List<Runnable> events) {
        final ChildEventListener listener = registration.childListener;
        DatabaseReference location = registration.query.location();
        TreeMap<String, Object> oldChildren = children(oldView);
        TreeMap<String, Object> newChildren = children(newView);
        for (Map.Entry<String, Object> entry : oldChildren.entrySet()) {
            if (!newChildren.containsKey(entry.getKey())) {
                final DataSnapshot removed = new DataSnapshot(location.child(entry.getKey()), entry.getValue());
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildRemoved(removed);
                    }
                });
            }
        }
        for (int pass = 0; pass < 2; pass++) {  // first the added children, then the changed ones
            for (Map.Entry<String, Object> entry : newChildren.entrySet()) {
                String key = entry.getKey();
                final boolean added = !oldChildren.containsKey(key);
                if (added != (pass == 0) || (!added && entry.getValue().equals(oldChildren.get(key)))) {
                    continue;
                }
                final DataSnapshot child = new DataSnapshot(location.child(key), entry.getValue());
                final String previousKey = newChildren.lowerKey(key);
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        if (added) {
                            listener.onChildAdded(child, previousKey);
                        } else {
                            listener.onChildChanged(child, previousKey);
                        }
                    }
                });
            }
        }
    }

    /** Listeners are called on the main thread, never inside the call that caused them. */
    private static void post(List<Runnable> events) {
        if (events.isEmpty()) {
            return;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (Runnable event : events) {
            mainHandler.post(event);
        }
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object lastView;  // what the listener was last told about

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }

    // ---- tree helpers ----

    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> children(Object node) {
        if (node instanceof TreeMap) {
            return (TreeMap<String, Object>) node;
        }
        return new TreeMap<String, Object>(KEY_ORDER);
    }

    static Object childNode(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof TreeMap)) {
                return null;
            }
            node = ((TreeMap<?, ?>) node).get(key);
        }
        return node;
    }

    /** Returns a copy of node with value put at path[i..]; nodes that become empty disappear. */
    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<String, Object>(children(node));
        String key = path.get(i);
        Object child = setAt(copy.get(key), path, i + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Converts a value given to setValue/updateChildren to the tree's own form (a new copy). */
    static Object normalize(Object value) {
        if (value == null || value instanceof String) {
            return value;
        }
        if (value instanceof Boolean) {
            return Boolean.valueOf((Boolean) value);
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
            double d = ((Number) value).doubleValue();
            if (d == Math.floor(d) && !Double.isInfinite(d) && Math.abs(d) < 9.2e18) {
                return Long.valueOf((long) d);  // whole numbers are read back as Long, like Firebase
            }
            return Double.valueOf(d);
        }
        if (value instanceof Number) {
            return Long.valueOf(((Number) value).longValue());
        }
        TreeMap<String, Object> node = new TreeMap<String, Object>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(node, String.valueOf(i), list.get(i));
            }
        } else {
            // Firebase's setValue() maps other objects through their public getters and fields;
            // this stub throws for them instead.
            throw new IllegalArgumentException("The in-memory database cannot store a "
                    + value.getClass().getName());
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(TreeMap<String, Object> node, String key, Object value) {
        Object child = normalize(value);
        if (child != null) {
            node.put(key, child);
        }
    }

    /** What DataSnapshot.getValue() gives: HashMap for objects, ArrayList for array-like nodes, leaves as is. */
    static Object toJava(Object node) {
        if (!(node instanceof TreeMap)) {
            return node;
        }
        TreeMap<String, Object> children = children(node);
        if (isArrayLike(children)) {
            int size = intKey(children.lastKey()) + 1;
            ArrayList<Object> list = new ArrayList<Object>(Collections.nCopies(size, null));
            for (Map.Entry<String, Object> entry : children.entrySet()) {
                list.set(intKey(entry.getKey()), toJava(entry.getValue()));
            }
            return list;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            map.put(entry.getKey(), toJava(entry.getValue()));
        }
        return map;
    }

    // Firebase's rule: every key is a non-negative integer and at least half of 0..max are present.
    private static boolean isArrayLike(TreeMap<String, Object> children) {
        for (String key : children.keySet()) {
            Integer index = intKey(key);
            if (index == null || index < 0) {
                return false;
            }
        }
        return intKey(children.lastKey()) < 2 * children.size();
    }

    private static final Pattern INT_KEY = Pattern.compile("0|-?[1-9][0-9]{0,9}");

    /** The key as a 32-bit integer if it is written as one ("7", "-3"; not "07"), else null. */
    static Integer intKey(String key) {
        if (!INT_KEY.matcher(key).matches()) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? Integer.valueOf((int) value) : null;
    }

    // ---- the initial content ----

    private static Object loadInitialTree() {
        String fileName = System.getProperty(DATABASE_FILE_PROPERTY);
        if (fileName == null || fileName.isEmpty() || !new File(fileName).isFile()) {
            return null;
        }
        try {
            String text = new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
            return normalize(fromJson(new JSONTokener(text).nextValue()));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot load the database file " + fileName + ": " + e.getMessage(), e);
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
