/*
 * Builds a user setting prompt, together with its nested responses and results, from a Realtime
 * Database snapshot. The outer constructor reads attributes under objectVersion()/"_current".
 * Response and Result read directly from whatever snapshot they are given. A response holds
 * display text plus a list of results. Each result records only the ids of a related setting,
 * prompt and value, so its object accessors return null for objects built here. A nested child
 * that fails with IOError is skipped rather than aborting the prompt. Each construction logs its
 * elapsed time and adds it to a shared running total in TimeProfiler.
 */
package com.dorsavia.eventcast.model.firebase_objects.objects;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.helpers.TimeProfiler;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.Condition;

import java.io.IOError;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserSettingPrompt extends FirebaseObject implements Serializable {
    /**
     * Unlike the outer class, reads its attributes straight from the given snapshot with no
     * version or "_current" level.
     */
    public static class Response extends FirebaseObject implements Serializable {
        /* Instance Property Fields */
        public ArrayList<Result> results = new ArrayList<>();
        public String iconUrl, subTitle, title;

        /* Static Properties */
        public static String[] innerRelationshipProperties() {
            // Names the field holding nested Result objects; relationshipObjectType gives the
            // class for it.
            return new String[]{"results"};
        }

        /* Static Functions/Methods */
        public static Class relationshipObjectType(String relationshipProperty) {
            switch (relationshipProperty) {
                case "results":
                    return Result.class;
            }

            return null;
        }

        /* Constructor */

        public Response(DataSnapshot rootSnapshot) {
            super(rootSnapshot);
            this.key = rootSnapshot.getKey();
            // Same path derivation as the outer class: the ref's URL with the root URL text
            // stripped.
            this.refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");

            DataSnapshot snapshot = rootSnapshot;
            // A non-map snapshot throws a plain Error, which the caller's catch of IOError does
            // not intercept, so it propagates and aborts the enclosing construction.
            if (!(snapshot.getValue() instanceof Map)) {
                throw new Error("Unable to construct: " + this.getClass().getName());
            }

            Map<String, Object> objectAttributes = (Map<String, Object>) snapshot.getValue();


            if (objectAttributes.get("iconUrl") instanceof String) {
                this.iconUrl = objectAttributes.get("iconUrl").toString();
            } else {
                this.iconUrl = null;
            }


            if (objectAttributes.get("subTitle") instanceof String) {
                this.subTitle = objectAttributes.get("subTitle").toString();
            } else {
                this.subTitle = null;
            }


            if (objectAttributes.get("title") instanceof String) {
                this.title = objectAttributes.get("title").toString();
            } else {
                this.title = null;
            }
            
            // Null-valued children are skipped, and a Result that throws IOError is dropped while
            // the rest are still added.
            for (DataSnapshot potentiallyDenormalizedSnapshot : snapshot.child("results").getChildren()) {
                if (potentiallyDenormalizedSnapshot.getValue() != null) {
                    try {
                        Result newResult = new Result(potentiallyDenormalizedSnapshot);
                        this.results.add(newResult);
                    } catch (IOError error) {
                    }
                }
            }
        }

        /**
         * Records links to a setting, a prompt and a value by id only; each dict holds at most one
         * entry whose value is null as built here.
         */
        public static class Result extends FirebaseObject implements Serializable {
            public HashMap<String, Object> userSettingDict = new HashMap<>();
            public HashMap<String, Object> userSettingPromptDict = new HashMap<>();
            public HashMap<String, Object> userSettingValueDict = new HashMap<>();
            /**
             * Null unless the stored "type" is a String.
             */
            public String type;

            /* Static Properties */
            public static String[] outerRelationshipProperties() {
                return new String[]{"userSettingDict",
                        "userSettingPromptDict",
                        "userSettingValueDict"};
            }

            /* Constructor */
            public Result(DataSnapshot rootSnapshot) {
                super(rootSnapshot);
                this.key = rootSnapshot.getKey();
                this.refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");

                DataSnapshot snapshot = rootSnapshot;
                if (!(snapshot.getValue() instanceof Map)) {
                    throw new Error("Unable to construct: " + this.getClass().getName());
                }

                Map<String, Object> objectAttributes = (Map<String, Object>) snapshot.getValue();

                if (objectAttributes.get("type") instanceof String) {
                    this.type = objectAttributes.get("type").toString();
                } else {
                    this.type = null;
                }

                // Any non-null value is stringified, so a numeric id 42 becomes the key "42",
                // unlike type, which must already be a String.
                if (objectAttributes.get("userSettingId") != null) {
                    this.userSettingDict.put(objectAttributes.get("userSettingId").toString(), null);
                }

                if (objectAttributes.get("userSettingPromptId") != null) {
                    this.userSettingPromptDict.put(objectAttributes.get("userSettingPromptId").toString(), null);
                }

                if (objectAttributes.get("userSettingValueId") != null) {
                    this.userSettingValueDict.put(objectAttributes.get("userSettingValueId").toString(), null);
                }
            }


            /* Instance Methods */
            public String userSettingId() {
                // First key of the map or null when empty; with the single entry the constructor
                // adds, this is the stored id.
                return this.userSettingDict.keySet().toArray().length > 0 && this.userSettingDict.keySet().toArray()[0] != null ? (String) this.userSettingDict.keySet().toArray()[0] : null;
            }

            public UserSetting userSetting() {
                // The constructor only stores null values, so this returns null for a Result as
                // built here.
                return this.userSettingDict.values().toArray().length > 0 && this.userSettingDict.values().toArray()[0] != null ? (UserSetting) this.userSettingDict.values().toArray()[0] : null;
            }

            public String userSettingPromptId() {
                return this.userSettingPromptDict.keySet().toArray().length > 0 && this.userSettingPromptDict.keySet().toArray()[0] != null ? (String) this.userSettingPromptDict.keySet().toArray()[0] : null;
            }

            public UserSettingPrompt userSettingPrompt() {
                return this.userSettingPromptDict.values().toArray().length > 0 && this.userSettingPromptDict.values().toArray()[0] != null ? (UserSettingPrompt) this.userSettingPromptDict.values().toArray()[0] : null;
            }

            public String userSettingValueId() {
                return this.userSettingValueDict.keySet().toArray().length > 0 && this.userSettingValueDict.keySet().toArray()[0] != null ? (String) this.userSettingValueDict.keySet().toArray()[0] : null;
            }

            public UserSettingValue userSettingValue() {
                return this.userSettingValueDict.values().toArray().length > 0 && this.userSettingValueDict.values().toArray()[0] != null ? (UserSettingValue) this.userSettingValueDict.values().toArray()[0] : null;
            }

            /* Static Functions/Methods */
            public static Class relationshipObjectType(String relationshipProperty) {
                // Maps each id dict field to the class of object it refers to; unknown names
                // return null.
                switch (relationshipProperty) {
                    case "userSettingDict":
                        return UserSetting.class;
                    case "userSettingPromptDict":
                        return UserSettingPrompt.class;
                    case "userSettingValueDict":
                        return UserSettingValue.class;
                }

                return null;
            }
        }
    }

    /* Instance Property Fields */
    public ArrayList<Response.Result> postResponseResults = new ArrayList<>();
    public ArrayList<Response> responses = new ArrayList<>();
    /**
     * Null when the stored value is missing or not a Boolean.
     */
    public Boolean dismissible;
    public Condition displayCondition;
    public Integer selectMin, selectMax;
    public String displayType, priority, subTitle, title, type;

    /* Static Properties */
    public static String objectVersion() {
        return "_v1_0";
    }

    public static String objectClassVersion() {
        return "_v1_0";
    }

    /* Static Functions/Methods */

    public static String[] innerRelationshipProperties() {
        return new String[]{"postResponseResults",
                "responses"};
    }

    /* Constructor */
    public UserSettingPrompt(DataSnapshot rootSnapshot) {
        super(rootSnapshot);
        // Start of the timing measured for this constructor; it starts after the superclass
        // constructor has finished.
        long startTime = System.nanoTime();
        this.key = rootSnapshot.getKey();
        this.refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");

        // A missing version or "_current" node fails the Map check and throws an Error.
        DataSnapshot snapshot = rootSnapshot.child(UserSettingPrompt.objectVersion()).child("_current");
        if (!(snapshot.getValue() instanceof Map)) {
            throw new Error("Unable to construct: " + this.getClass().getName());
        }

        Map<String, Object> objectAttributes = (Map<String, Object>) snapshot.getValue();

        if (objectAttributes.get("dismissible") instanceof Boolean) {
            // Unboxed then boxed again on assignment, so the field ends up a non-null Boolean.
            this.dismissible = ((Boolean) objectAttributes.get("dismissible")).booleanValue();
        } else {
            this.dismissible = null;
        }


        if (objectAttributes.get("displayType") instanceof String) {
            this.displayType = objectAttributes.get("displayType").toString();
        } else {
            this.displayType = null;
        }


        if (objectAttributes.get("priority") instanceof String) {
            this.priority = objectAttributes.get("priority").toString();
        } else {
            this.priority = null;
        }


        if (objectAttributes.get("subTitle") instanceof String) {
            this.subTitle = objectAttributes.get("subTitle").toString();
        } else {
            this.subTitle = null;
        }


        if (objectAttributes.get("title") instanceof String) {
            this.title = objectAttributes.get("title").toString();
        } else {
            this.title = null;
        }


        if (objectAttributes.get("type") instanceof String) {
            this.type = objectAttributes.get("type").toString();
        } else {
            this.type = null;
        }


        // Number covers every numeric type; intValue drops any fraction, e.g. 2.9 becomes 2.
        if (objectAttributes.get("selectMin") instanceof Number) {
            Log.d("Atlanta", "EDD 3");
            this.selectMin = ((Number) objectAttributes.get("selectMin")).intValue();
        } else {
            this.selectMin = null;
        }


        if (objectAttributes.get("selectMax") instanceof Number) {
            Log.d("Atlanta", "EDD 4");
            this.selectMax = ((Number) objectAttributes.get("selectMax")).intValue();
        } else {
            this.selectMax = null;
        }

        
        // Children with a null value are skipped; a Result failing with IOError is dropped
        // silently, unlike in UserSetting, where such failures are rethrown as Error.
        for (DataSnapshot potentiallyDenormalizedSnapshot : snapshot.child("postResponseResults").getChildren()) {
            if (potentiallyDenormalizedSnapshot.getValue() != null) {
                try {
                    Response.Result newResult = new Response.Result(potentiallyDenormalizedSnapshot);
                    this.postResponseResults.add(newResult);
                } catch (IOError error) {
                }
            }
        }

        
        // Each non-null child becomes a Response; an IOError drops only that response.
        for (DataSnapshot potentiallyDenormalizedSnapshot : snapshot.child("responses").getChildren()) {
            if (potentiallyDenormalizedSnapshot.getValue() != null) {
                try {
                    Response newResponse = new Response(potentiallyDenormalizedSnapshot);
                    this.responses.add(newResponse);
                } catch (IOError error) {
                }
            }
        }

        // Built only when the child is a map; an IOError leaves displayCondition null instead of
        // failing the prompt.
        if (snapshot.child("displayCondition").getValue() instanceof Map) {
            try {
                Condition newCondition = new Condition(snapshot.child("displayCondition"));
                this.displayCondition = newCondition;
            } catch (IOError error) {
            }
        }


        long endTime = System.nanoTime();
        // Integer division to whole milliseconds truncates, e.g. 2,700,000 ns gives 2 ms.
        long duration = (endTime - startTime) / 1000000;

        // Logs the duration in seconds: 2 ms is logged as 0.002.
        Log.d("Speedtime", "END" + duration/1000.0);
        // The singleton total grows by this prompt's seconds on every construction and is never
        // reset here.
        TimeProfiler.getInstance().total += duration/1000.0;
        Log.d("Speedtime", "TOTAL" +  TimeProfiler.getInstance().total);
    }

    public static String[] innerSharedRelationshipProperties() {
        // Names the condition field, whose type relationshipObjectType returns.
        return new String[]{"displayCondition"};
    }

    /**
     * Maps a relationship field name to its element class; an unknown name returns null, and null
     * input throws NullPointerException.
     */
    public static Class relationshipObjectType(String relationshipProperty) {
        switch (relationshipProperty) {
            case "postResponseResults":
                return Response.Result.class;
            case "responses":
                return Response.class;
            case "displayCondition":
                return Condition.class;
        }

        return null;
    }

    /* Destructor */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }
}
