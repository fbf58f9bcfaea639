/*
 * Parses a tree of rule objects from a Firebase snapshot and compares two such trees. A Condition
 * reads "all" and "any" lists of SubCondition from its objectVersion() child. Each SubCondition
 * holds ordered Checks and an optional Path, both read straight from their own nodes. Below the
 * top level a child whose constructor throws an Error is skipped, or for path left null, so only a
 * Condition whose versioned node is not a map fails outright. The static equality methods walk the
 * tree: Condition delegates to SubCondition, which delegates to Check and Path, comparing lists
 * position by position.
 */
package com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.helpers.UtilityHelperMethods;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;

import hugo.weaving.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class Condition extends FirebaseObject implements Serializable {
    public static String objectVersion() {
        return "_v1_0";
    }
    public static String objectClassVersion() {
        return "_v1_0";
    }
    /**
     * Filled from the "all" child in stored order. equality compares it position by position with
     * the other Condition's list, so order matters.
     */
    public ArrayList<SubCondition> all = new ArrayList<SubCondition>();
    public ArrayList<SubCondition> any = new ArrayList<SubCondition>();
    
    
    
    public static class SubCondition extends FirebaseObject implements Serializable {
        public Path path;
        public ArrayList<Check> checks = new ArrayList<Check>();
        
        public static class Path extends FirebaseObject implements Serializable {
            public String index;
            public String type;
            /**
             * Only string children of "ids" are kept. type and index stay null when missing or not
             * strings, because no else branch assigns them.
             */
            public ArrayList<String> ids = new ArrayList<>();
            
            public Path(DataSnapshot rootSnapshot) {
                
                super(rootSnapshot);
                key = rootSnapshot.getKey();
                refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");
                
                
                // Unlike Condition, Path and its siblings read fields from their own node, with no
                // version child in between.
                DataSnapshot snapshot = rootSnapshot;
                if (snapshot.getValue() instanceof Map) {
                
                }
                else {
                    Log.d("SerializeAPP","Unable to construct: "+getClass().getName());
                    throw new Error("Unable to construct: "+getClass().getName());
                }
                Map myMap = (Map)snapshot.getValue();
                
                if (myMap.get("type") instanceof String) {
                    this.type = myMap.get("type").toString();
                }
                for (DataSnapshot itemSnapshot : snapshot.child("ids").getChildren()) {
                    if (itemSnapshot.getValue() instanceof String) {
                        this.ids.add(itemSnapshot.getValue().toString());
                    }
                }
                if (myMap.get("index") instanceof String) {
                    this.index = myMap.get("index").toString();
                }
            }
            
            
            
            /**
             * Two nulls count as equal and one null as unequal. With both present, type and index
             * go through TextUtils.equals, which also treats two null strings as equal, and ids go
             * through UtilityHelperMethods.equalStringLists.
             */
            public static Boolean equality(Path path1, Path path2) {
                
                Boolean theSame = true;
                if (path1 != null && path2 != null) {
                    
                    if (!TextUtils.equals(path1.type, path2.type)) {
                        theSame = false;
                    }
                    if (!UtilityHelperMethods.equalStringLists(path1.ids, path2.ids)) {
                        theSame = false;
                    }
                    if (!TextUtils.equals(path1.index, path2.index)) {
                        theSame = false;
                    }
                }
                else if (path1 != null || path2 != null) {
                    theSame = false;
                }
                return theSame;
            }
        }
        
        
        public static class Check extends FirebaseObject implements Serializable {
            public String method;
            public String property;
            public String test;
            public ArrayList<String> keys = new ArrayList<>();
            /**
             * Holds whatever Firebase returned for "value", with no type check: a String, Boolean,
             * Long, Double, Map or List, or null when absent.
             */
            public Object value;
            
            public Check(DataSnapshot rootSnapshot) {
                
                super(rootSnapshot);
                key = rootSnapshot.getKey();
                refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");
                
                
                DataSnapshot snapshot = rootSnapshot;
                Log.d("SerializeAPP","Unable to construct: "+key);
                if (snapshot.getValue() instanceof Map) {
                
                }
                else {
                    Log.d("SerializeAPP","Unable to construct: "+getClass().getName());
                    throw new Error("Unable to construct: "+getClass().getName());
                }
                Map myMap = (Map)snapshot.getValue();
                
                if (myMap.get("method") instanceof String) {
                    this.method = myMap.get("method").toString();
                }
                else {
                    this.method = null;
                }
                if (myMap.get("property") instanceof String) {
                    this.property = myMap.get("property").toString();
                }
                if (myMap.get("test") instanceof String) {
                    this.test = myMap.get("test").toString();
                }
                // Non-string entries are dropped, so a stored array of "a", 3, "b" yields keys "a"
                // and "b".
                for (DataSnapshot itemSnapshot : snapshot.child("keys").getChildren()) {
                    if (itemSnapshot.getValue() instanceof String) {
                        this.keys.add(itemSnapshot.getValue().toString());
                    }
                }
                this.value = myMap.get("value");
            }
            
            /**
             * Both arguments must be non-null, since their fields are read without a check. Unlike
             * the list comparisons, every field is checked before returning rather than stopping
             * at the first difference.
             */
            public static Boolean equality(Check check1, Check check2) {
                
                Boolean theSame = true;
                
                if (!TextUtils.equals(check1.method, check2.method)) {
                    theSame = false;
                }
                if (!TextUtils.equals(check1.property, check2.property)) {
                    theSame = false;
                }
                if (!TextUtils.equals(check1.test, check2.test)) {
                    theSame = false;
                }
                if (UtilityHelperMethods.equalStringLists(check1.keys, check2.keys)) {
                }
                else {
                    theSame = false;
                }
                // Two Strings compare by content. A String against any non-String value makes the
                // checks differ.
                if (check1.value instanceof String && check2.value instanceof String) {
                    if (!check1.value.toString().equals(check2.value.toString())) {
                        theSame = false;
                    }
                }
                else {
                    if (check1.value instanceof String || check2.value instanceof String) {
                        theSame = false;
                    }
                }
                if (check1.value instanceof Boolean && check2.value instanceof Boolean) {
                    if (check1.value != check2.value) {
                        theSame = false;
                    }
                }
                else {
                    if (check1.value instanceof Boolean || check2.value instanceof Boolean) {
                        theSame = false;
                    }
                }
                // Numbers use equals, which also compares the boxed type, so a Long 5 and a Double
                // 5.0 compare as different.
                if (check1.value instanceof Number && check2.value instanceof Number) {
                    if (!check1.value.equals(check2.value)) {
                        theSame = false;
                    }
                }
                else {
                    if (check1.value instanceof Number || check2.value instanceof Number) {
                        theSame = false;
                    }
                }
                // A value pair matching none of the three types, such as two Maps or a null
                // against a List, leaves theSame unchanged and so never makes the checks differ.
                return theSame;
            }
        }
        
        /**
         * relationshipObjectType maps "checks" to Check and "path" to Path, and returns null for
         * any other name.
         */
        public static String[] innerRelationshipProperties() {
            return new String[] {"checks", "path"};
        }
        
        public static Class relationshipObjectType(String property) {
            switch (property) {
                case "checks":
                    return Check.class;
                case "path":
                    return Path.class;
            }
            return null;
        }
        
        public SubCondition(DataSnapshot rootSnapshot) {
            
            super(rootSnapshot);
            key = rootSnapshot.getKey();
            refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");
            
            
            DataSnapshot snapshot = rootSnapshot;
            if (snapshot.getValue() instanceof Map) {
            
            }
            else {
                Log.d("SerializeAPP","Unable to construct: "+getClass().getName());
                throw new Error("Unable to construct: " + getClass().getName());
            }
            Map myMap = (Map) snapshot.getValue();
            
            // A non-null check child that throws while parsing is skipped without notice. The list
            // keeps the remaining checks in stored order.
            for (DataSnapshot itemSnapshot : snapshot.child("checks").getChildren()) {
                if (itemSnapshot.getValue() != null) {
                    try {
                        Check item = new Check(itemSnapshot);
                        this.checks.add(item);
                    } catch (Error e) {
                    }
                }
            }
            // If Path throws, path stays null, and Path.equality then treats it as equal to
            // another null path.
            if (snapshot.child("path").getValue() != null) {
                try {
                    this.path = new Path(snapshot.child("path"));
                } catch (Error e) {
                }
            }
        }
        
        /**
         * Nulls are handled as in Path.equality. Checks must first match in count and then
         * pairwise in order, so the same checks in another order differ. The first mismatch
         * returns false at once, and the path is compared only after all checks match.
         */
        public static Boolean equality(SubCondition subCondition1, SubCondition subCondition2) {
            
            Boolean theSame = true;
            if (subCondition1 != null && subCondition2 != null) {
                
                if (subCondition1.checks.size() == subCondition2.checks.size()) {
                
                }
                else {
                    theSame = false;
                    return theSame;
                }
                int checkItr = 0;
                for (Check check : subCondition1.checks) {
                    if (Check.equality(check,subCondition2.checks.get(checkItr))) {
                    
                    }
                    else {
                        theSame = false;
                        return theSame;
                    }
                    checkItr += 1;
                }
                if (Path.equality(subCondition1.path,subCondition2.path)) {
                
                }
                else {
                    theSame = false;
                    return theSame;
                }
            }
            else if (subCondition1 != null || subCondition2 != null) {
                theSame = false;
            }
            return theSame;
        }
    }
    
    public static String[] innerRelationshipProperties() {
        return new String[] {"all", "any"};
    }
    
    public static Class relationshipObjectType(String property) {
        switch (property) {
            case "all":
                return SubCondition.class;
            case "any":
                return SubCondition.class;
        }
        return null;
    }
    
    @DebugLog
    public Condition(DataSnapshot rootSnapshot) {
        super(rootSnapshot);
        key = rootSnapshot.getKey();
        refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");
        
        
        // Reads from the objectVersion() child alone, e.g. "_v1_0", without the "_current" level
        // that Action and UserSettingValue use.
        DataSnapshot snapshot = rootSnapshot.child(objectVersion());
        if (snapshot.getValue() instanceof Map) {
        
        } else {
            Log.d("SerializeAPP", "Unable to construct: " + getClass().getName());
            // This Error is left to the caller. Failures while parsing the nested lists below are
            // caught and skipped.
            throw new Error("Unable to construct: " + getClass().getName());
        }
        Map myMap = (Map) snapshot.getValue();
        
        // Null children are ignored, and SubConditions that throw are dropped, so "all" and "any"
        // hold only the entries that parsed.
        for (DataSnapshot itemSnapshot : snapshot.child("all").getChildren()) {
            if (itemSnapshot.getValue() != null) {
                try {
                    SubCondition item = new SubCondition(itemSnapshot);
                    this.all.add(item);
                } catch (Error e) {
                }
            }
        }
        for (DataSnapshot itemSnapshot : snapshot.child("any").getChildren()) {
            if (itemSnapshot.getValue() != null) {
                try {
                    SubCondition item = new SubCondition(itemSnapshot);
                    this.any.add(item);
                } catch (Error e) {
                    
                }
            }
        }
    }
    /**
     * Nulls are handled as in the nested equality methods. "all" is compared before "any"; each
     * list must match in size and then pairwise in order, and the first mismatch returns false.
     */
    public static Boolean equality(Condition condition1, Condition condition2) {
    
        Boolean theSame = true;
        if (condition1 != null && condition2 != null) {
            
            if (condition1.all.size() == condition2.all.size()) {
                int subConditionItr = 0;
                for (SubCondition condition : condition1.all) {
                    if (SubCondition.equality(condition, condition2.all.get(subConditionItr))) {
                        
                    } else {
                        theSame = false;
                        return theSame;
                    }
                    subConditionItr += 1;
                }
            } else {
                theSame = false;
                return theSame;
            }
            if (condition1.any.size() == condition2.any.size()) {
                int subConditionItr = 0;
                for (SubCondition condition : condition1.any) {
                    if (SubCondition.equality(condition, condition2.any.get(subConditionItr))) {
                        
                    } else {
                        theSame = false;
                        return theSame;
                    }
                    subConditionItr += 1;
                }
            } else {
                theSame = false;
                return theSame;
            }
        }
        else if (condition1 != null || condition2 != null) {
            theSame = false;
        }
        return theSame;
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Logs when the collector finalizes this object. The finally block makes super.finalize()
        // run even if logging throws.
        try {
            Log.d("Learning about GC", "My Object has been GC'd." + this);
        } finally {
            super.finalize();
        }
    }
}
