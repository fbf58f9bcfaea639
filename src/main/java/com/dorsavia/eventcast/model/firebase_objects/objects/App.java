/*
 * Turns a Firebase Realtime Database snapshot of an app record into a tree of plain Java objects.
 * App reads the _v1_0/_current child of its node, copies its scalar fields and stores referenced
 * organization and program ids with null values, then builds a Display, which builds its TabBar,
 * Tabs, ViewGroups, Views, Lists and Sections in turn, each constructor parsing its own child
 * snapshot. Every snapshot constructor rejects a non-map value by logging and throwing Error,
 * while optional children are built only when their value is a map. Static methods name each
 * class's relationship fields and map a field name to the class it holds.
 */
package com.dorsavia.eventcast.model.firebase_objects.objects;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.DisplayObject;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.Condition;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.ImageGroup;
import com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects.Link;

import hugo.weaving.DebugLog;

import java.io.IOError;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Root of the tree. A scalar field stays null when its source value is missing or has the wrong
 * type, while relationship fields start as empty collections, so callers can iterate them without
 * a null check.
 */
public class App extends FirebaseObject implements Serializable {
  /**
   * Copied from the versioned snapshot only when stored as a string; a number saved there arrives
   * from Firebase as a Long and leaves the field null.
   */
  public String   name;
  public String   timeZone;

  /**
   * Holds at most one entry here, because the constructor puts only the organizationId key, with a
   * null value. The value stays null until an Organization is put under that key, so
   * organization() can return null while organizationId() does not.
   */
  public HashMap<String, Object> organizationDict = new HashMap<>();
  /** Returns the ID for one (if any exist). */
  public String organizationId() {
    // The length test runs first, so an empty map gives null instead of an index error. With more
    // than one key, element zero follows HashMap iteration order, not insertion order.
    return organizationDict.keySet().toArray().length > 0 && organizationDict.keySet().toArray()[0] != null ? (String) organizationDict.keySet().toArray()[0] : null;
  }
  /** Returns the value for one (if any exist). */
  public Organization organization() {
    // Mirrors organizationId() over the values, so an id stored with a null value gives null here.
    // The cast expects any non-null value to be an Organization; another type would throw
    // ClassCastException.
    return organizationDict.values().toArray().length > 0 && organizationDict.values().toArray()[0] != null ?  (Organization) organizationDict.values().toArray()[0] : null;
  }

  /**
   * Each element is a one-entry map from a program id to its Program, or to null until resolved; a
   * list of single pairs keeps the stored order, which one HashMap would not.
   */
  public java.util.List<HashMap<String, Object>> programsDictArray = new ArrayList<>();
  /**
   * Reads element zero of each pair's key array, so every map in the list must hold exactly one
   * entry, as the constructor builds them; an empty map in the list would throw
   * ArrayIndexOutOfBoundsException. Ids come out in programsDictArray order.
   */
  public ArrayList<String> programIds() {
    ArrayList<String> programIds = new ArrayList<>();
    for (HashMap<String, Object> adict : this.programsDictArray) {
      if (adict.keySet().toArray()[0] != null) {
        programIds.add((String) adict.keySet().toArray()[0]);
      }
    }
    return programIds;
  }

  /**
   * Returns only pairs whose value has been filled in, so right after construction, with ids
   * alone, the list is empty. For pairs {p1: null} and {p2: aProgram} the result is [aProgram].
   */
  public ArrayList<Program> programs() {
    ArrayList<Program> programs = new ArrayList<>();
    for (HashMap<String, Object> adict : this.programsDictArray) {
      if (adict.values().toArray()[0] != null) {
        programs.add((Program) adict.values().toArray()[0]);
      }
    }
    return programs;
  }

  /**
   * Set by every App constructor that completes, because a display child that is not a map makes
   * Display throw and aborts the App as well.
   */
  public Display  display;

    /**
     * Parses rootSnapshot, the app's own node; its fields live two levels down, under the
     * objectVersion() child and then _current. Any Error thrown here, including one from the
     * nested Display, leaves no App built.
     */
    @DebugLog
  public App(DataSnapshot rootSnapshot) {
      super(rootSnapshot);

    this.key = rootSnapshot.getKey();
    // Removes the database root's reference string from this node's full reference, leaving the
    // path: if the root prints as R and the node as R/apps/a1, refExtension becomes /apps/a1.
    // replaceAll reads the root string as a regular expression.
    this.refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");

    // With objectVersion() returning _v1_0, data is read from the node's _v1_0/_current child; a
    // missing child gives a snapshot whose value is null, which the next check rejects.
    DataSnapshot snapshot = rootSnapshot.child(this.objectVersion()).child("_current");

    // Firebase returns a Map for a node with named children; null, scalar values and nodes it
    // returns as a List all fail here, and the failure is logged under the SerializeAPP tag before
    // the Error is thrown.
    if (!(snapshot.getValue() instanceof java.util.Map)) {
      String logTag = "SerializeAPP";
      Log.d(logTag, "Unable to construct: " + this.getClass().getName());
      throw new Error("Unable to construct: " + this.getClass().getName());
    }

    // Raw map for the scalar fields below; each one is copied only when its runtime type matches
    // and is otherwise set to null explicitly, so a field never holds a value of another type.
    java.util.Map snapshotHash = (java.util.Map) snapshot.getValue();

    /* Basic properties */
    if (snapshotHash.get("name") instanceof String) {
      this.name = snapshotHash.get("name").toString();
    }
    else {
      this.name = null;
    }

    if (snapshotHash.get("timeZone") instanceof String) {
      this.timeZone = snapshotHash.get("timeZone").toString();
    }
    else {
      this.timeZone = null;
    }

    // Unlike the string fields, any non-null value is accepted and turned into text with
    // toString(), so a numeric organizationId of 42 is stored as the key "42".
    if (snapshotHash.get("organizationId") != null) {
      this.organizationDict.put(snapshotHash.get("organizationId").toString(), null);
    }


    // Iterates the programIds children in database order; each string child becomes a one-entry
    // pair {id: null}, and children of other types are skipped. A missing programIds node has no
    // children, so the list stays empty.
    for (DataSnapshot snapshotOfArray : snapshot.child("programIds").getChildren()) {
      if (snapshotOfArray.getValue() instanceof String) {
        HashMap<String, Object> pair = new HashMap<>();
        pair.put(snapshotOfArray.getValue().toString(), null);
        programsDictArray.add(pair);
      }
    }

    // Built from the display child of _current, not of the app node. It is not guarded by a map
    // check, so a missing or non-map display ends the whole App construction with Error.
    this.display = new Display(snapshot.child("display"));
  }

  @Override
  protected void finalize() throws Throwable {
    // Only logs that the collector reached this object; the finally block makes the superclass
    // finalizer run even if the log call throws.
    try {
      Log.d("Learning about GC", "My Object has been GC'd." + this);
    }
    finally {
      super.finalize();
    }
  }

  /**
   * Version segment of the database path the constructor reads; changing it moves every App read
   * to a different child.
   */
  public static String objectVersion() {
    return "_v1_0";
  }

  public static String objectClassVersion() {
    return "_v1_0";
  }

  /**
   * Fields holding references to records stored elsewhere, as id-to-object pairs; each name listed
   * has a matching case in relationshipObjectType.
   */
  public static String[] outerRelationshipProperties () {
    return new String[] {
      "organizationDict",
      "programsDictArray",
    };
  }

  /**
   * The field built from data nested inside this record rather than referenced by id.
   */
  public static String[] innerRelationshipProperties () {
    return new String[] {
      "display",
    };
  }

  /**
   * Maps a relationship field name to the class its values hold, e.g. programsDictArray gives
   * Program.class. Unknown names, including a different capitalisation, give null, and a null name
   * throws NullPointerException because a String switch calls hashCode().
   */
  public static Class relationshipObjectType(String relationshipProperty) {
    switch (relationshipProperty) {
      case "organizationDict":
        return Organization.class;
      case "programsDictArray":
        return Program.class;
      case "display":
        return Display.class;
      default:
        return null;
    }
  }

  /**
   * How the app is presented: its type, the user settings and prompts it shows, and an optional
   * tab bar. Unlike App's lists, its setting lists may hold full objects stored inside the node as
   * well as bare ids.
   */
  public static class Display extends DisplayObject implements Serializable {
    /**
     * Pairs built from string children map an id to null; pairs built from map children map the
     * child's key to an object parsed on the spot.
     */
    public java.util.List<HashMap<String, Object>> userSettingPromptsDictArray = new ArrayList<>();
    public java.util.List<HashMap<String, Object>> userSettingsDictArray = new ArrayList<>();

    public String   type;
    /**
     * Takes the single key of each pair, so it lists ids for both bare and embedded prompts.
     */
    public ArrayList<String> userSettingPromptIds() {
      ArrayList<String> userSettingPromptIds = new ArrayList<>();
      for (HashMap<String, Object> adict : this.userSettingPromptsDictArray) {
        if (adict.keySet().toArray()[0] != null) {
          userSettingPromptIds.add((String) adict.keySet().toArray()[0]);
        }
      }
      return userSettingPromptIds;
    }

    /**
     * After construction only embedded prompts carry a value, so bare id entries are skipped; for
     * children "0": "p1" and "p2": {...} it returns one prompt, the one built from p2.
     */
    public ArrayList<UserSettingPrompt> userSettingPrompts() {
      ArrayList<UserSettingPrompt> userSettingPrompts = new ArrayList<>();
      for (HashMap<String, Object> adict : this.userSettingPromptsDictArray) {
        if (adict.values().toArray()[0] != null) {
          userSettingPrompts.add((UserSettingPrompt) adict.values().toArray()[0]);
        }
      }
      return userSettingPrompts;
    }
    public ArrayList<String> userSettingIds() {
      ArrayList<String> userSettingIds = new ArrayList<>();
      for (HashMap<String, Object> adict : this.userSettingsDictArray) {
        if (adict.keySet().toArray()[0] != null) {
          userSettingIds.add((String) adict.keySet().toArray()[0]);
        }
      }
      return userSettingIds;
    }

    public ArrayList<UserSetting> userSettings() {
      ArrayList<UserSetting> userSettings = new ArrayList<>();
      for (HashMap<String, Object> adict : this.userSettingsDictArray) {
        if (adict.values().toArray()[0] != null) {
          userSettings.add((UserSetting) adict.values().toArray()[0]);
        }
      }
      return userSettings;
    }

    /**
     * Null unless the tabBar child is a map and its TabBar builds.
     */
    public TabBar   tabBar;

      /**
       * Parses the display node itself; there is no version level here, because App already passed
       * in a child of the versioned node.
       */
      @DebugLog
    public Display(DataSnapshot rootSnapshot) {
        super(rootSnapshot);

      this.key = rootSnapshot.getKey();
      this.refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");

      // Logs the path of each Display as it is built, for tracing in debug output.
      Log.d("Display CREATION", ">->" + refExtension);

      // Same guard as App: a display node that is missing or not a map throws Error after logging.
      if (!(rootSnapshot.getValue() instanceof java.util.Map)) {
        String logTag = "SerializeAPP";
        Log.d(logTag, "Unable to construct: " + this.getClass().getName());
        throw new Error("Unable to construct: " + this.getClass().getName());
      }

      java.util.Map snapshotHash = (java.util.Map) rootSnapshot.getValue();

      /* Basic properties */
      if (snapshotHash.get("type") instanceof String) {
        this.type = snapshotHash.get("type").toString();
      }
      else {
        this.type = null;
      }

      DataSnapshot snapshot = rootSnapshot;
      // Each child is either a bare id or a whole prompt. For "0": "p1" the pair is {p1: null},
      // using the value as the id; for "p2": {...} it is {p2: prompt}, using the child's key.
      // Children of any other type are ignored.
      for (DataSnapshot snapshotOfArray : snapshot.child("userSettingPrompts").getChildren()) {
        if (snapshotOfArray.getValue() instanceof String) {
          HashMap<String, Object> pair = new HashMap<>();
          pair.put(snapshotOfArray.getValue().toString(), null);
          userSettingPromptsDictArray.add(pair);
        }
        else if (snapshotOfArray.getValue() instanceof java.util.Map) {
          HashMap<String, Object> pair = new HashMap<>();
          try {
            UserSettingPrompt object = new UserSettingPrompt(snapshotOfArray);
            pair.put(snapshotOfArray.getKey(), object);
            userSettingPromptsDictArray.add(pair);
          }
          catch(Error e) {
            // A prompt whose constructor throws Error is left out and the remaining children still
            // load, so one bad embedded prompt does not fail the Display.
            continue;
          }
        }
      }

      // Same handling as the prompts loop, building UserSetting objects for map children and
      // dropping any that throw Error.
      for (DataSnapshot snapshotOfArray : snapshot.child("userSettings").getChildren()) {
        if (snapshotOfArray.getValue() instanceof String) {
          HashMap<String, Object> pair = new HashMap<>();
          pair.put(snapshotOfArray.getValue().toString(), null);
          userSettingsDictArray.add(pair);
        }
        else if (snapshotOfArray.getValue() instanceof java.util.Map) {
          HashMap<String, Object> pair = new HashMap<>();
          try {
            UserSetting object = new UserSetting(snapshotOfArray);
            pair.put(snapshotOfArray.getKey(), object);
            userSettingsDictArray.add(pair);
          }
          catch(Error e) {
            continue;
          }
        }
      }


      // The map check keeps a missing tabBar from reaching TabBar's constructor. Only IOError is
      // caught around the call, so an Error thrown while building the tab bar or its tabs
      // propagates out of this constructor.
      if (snapshot.child("tabBar").getValue() instanceof java.util.Map) {
        try {
          TabBar object = new TabBar(snapshot.child("tabBar"));
          this.tabBar = object;
        }
        catch(IOError e) {
        }
      }
    }

    /**
     * Same logging finalizer as App, with the superclass finalizer still run in the finally block.
     */
    @Override
    protected void finalize() throws Throwable {
      try {
        Log.d("Learning about GC", "My Object has been GC'd." + this);
      }
      finally {
        super.finalize();
      }
    }

    /**
     * Fields whose entries may be either bare ids or embedded objects, matching the constructor's
     * two branches for each list.
     */
    public static String[] outerPotentiallyDenormalizedRelationshipProperties () {
      return new String[] {
        "userSettingPromptsDictArray",
        "userSettingsDictArray",
      };
    }

    /**
     * tabBar is built from this node's own data rather than referenced by id.
     */
    public static String[] innerRelationshipProperties () {
      return new String[] {
        "tabBar",
      };
    }

    /**
     * Ordered list of tabs read from the tabs child of a tab bar node.
     */
    public static class TabBar extends DisplayObject implements Serializable {
      public ArrayList<Tab> tabs = new ArrayList<>();

        /**
         * Parses a tabBar node; Display calls it only for map values, but the guard also rejects a
         * null or non-map snapshot from any other caller.
         */
        @DebugLog
      public TabBar(DataSnapshot rootSnapshot) {
          super(rootSnapshot);

        this.key = rootSnapshot.getKey();
        this.refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");

        if (rootSnapshot.getValue() == null || !(rootSnapshot.getValue() instanceof java.util.Map)) {
          String logTag = "SerializeAPP";
          Log.d(logTag, "Unable to construct: " + this.getClass().getName());
          throw new Error("Unable to construct: " + this.getClass().getName());
        }

        java.util.Map snapshotHash = (java.util.Map) rootSnapshot.getValue();

        DataSnapshot snapshot = rootSnapshot;
        // Every non-null child goes to Tab, whose own guard throws Error for a non-map value;
        // because only IOError is caught, such a child ends the TabBar build instead of being
        // skipped. Tabs keep database order.
        for (DataSnapshot snapshot_iter : snapshot.child("tabs").getChildren()) {
          if (snapshot_iter.getValue() != null) {
            try {
              Tab object = new Tab(snapshot_iter);
              this.tabs.add(object);
            }
            catch(IOError e) {
              continue;
            }
          }
        }
      }

      @Override
      protected void finalize() throws Throwable {
        try {
          Log.d("Learning about GC", "My Object has been GC'd." + this);
        }
        finally {
          super.finalize();
        }
      }

      public static String[] innerRelationshipProperties () {
        return new String[] {
          "tabs",
        };
      }

      /**
       * tabs is the only relationship, mapped to Tab.class; any other name gives null.
       */
      public static Class relationshipObjectType(String relationshipProperty) {
        switch (relationshipProperty) {
          case "tabs":
            return Tab.class;
          default:
            return null;
        }
      }

      /**
       * One tab: icons, title, type, its view groups, and an optional display condition stored in
       * a field this class inherits.
       */
      public static class Tab extends DisplayObject implements Serializable {
        public String   iconTabBar;
        public String   iconTabBarFilled;
        public String   title;
        public String   type;
        public ArrayList<ViewGroup> viewGroups = new ArrayList<>();

          /**
           * Parses one tab node; scalar fields copy only string values, and a tab without
           * viewGroups or displayCondition ends with an empty list and no displayCondition
           * assigned here.
           */
          @DebugLog
        public Tab(DataSnapshot rootSnapshot) {
            super(rootSnapshot);

          this.key = rootSnapshot.getKey();
          this.refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");

          if (!(rootSnapshot.getValue() instanceof java.util.Map)) {
            String logTag = "SerializeAPP";
            Log.d(logTag, "Unable to construct: " + this.getClass().getName());
            throw new Error("Unable to construct: " + this.getClass().getName());
          }

          java.util.Map snapshotHash = (java.util.Map) rootSnapshot.getValue();

          /* Basic properties */
          if (snapshotHash.get("iconTabBar") instanceof String) {
            this.iconTabBar = snapshotHash.get("iconTabBar").toString();
          }
          else {
            this.iconTabBar = null;
          }

          if (snapshotHash.get("iconTabBarFilled") instanceof String) {
            this.iconTabBarFilled = snapshotHash.get("iconTabBarFilled").toString();
          }
          else {
            this.iconTabBarFilled = null;
          }

          if (snapshotHash.get("title") instanceof String) {
            this.title = snapshotHash.get("title").toString();
          }
          else {
            this.title = null;
          }

          if (snapshotHash.get("type") instanceof String) {
            this.type = snapshotHash.get("type").toString();
          }
          else {
            this.type = null;
          }

          DataSnapshot snapshot = rootSnapshot;
          // Unlike TabBar, only map children are passed on, so a string or number under viewGroups
          // is skipped without error; groups keep database order.
          for (DataSnapshot snapshot_iter : snapshot.child("viewGroups").getChildren()) {
            if (snapshot_iter.getValue() instanceof java.util.Map) {
              try {
                ViewGroup object = new ViewGroup(snapshot_iter);
                this.viewGroups.add(object);
              }
              catch(IOError e) {
                continue;
              }
            }
          }
          // A Condition is built only when displayCondition is a map; otherwise this constructor
          // does not assign the inherited field.
          if (snapshot.child("displayCondition").getValue() instanceof java.util.Map) {
            try {
              Condition object = new Condition(snapshot.child("displayCondition"));
              this.displayCondition = object;
            }
            catch(IOError e) {
            }
          }
        }

        @Override
        protected void finalize() throws Throwable {
          try {
            Log.d("Learning about GC", "My Object has been GC'd." + this);
          }
          finally {
            super.finalize();
          }
        }

        public static String[] innerRelationshipProperties () {
          return new String[] {
            "viewGroups",
          };
        }

        /**
         * displayCondition is listed as shared while viewGroups is nested; relationshipObjectType
         * below has a case for both names.
         */
        public static String[] innerSharedRelationshipProperties () {
          return new String[] {
            "displayCondition",
          };
        }

        public static Class relationshipObjectType(String relationshipProperty) {
          switch (relationshipProperty) {
            case "viewGroups":
              return ViewGroup.class;
            case "displayCondition":
              return Condition.class;
            default:
              return null;
          }
        }
      }
    }

    /**
     * Titled group of views. Tab and View both hold lists of these, and each View may hold further
     * ViewGroups, so the two classes nest to whatever depth the data has.
     */
    public static class ViewGroup extends DisplayObject implements Serializable {
      public String   title;
      public ArrayList<View> views = new ArrayList<>();

        /**
         * Parses one view group node with the same map guard and optional displayCondition
         * handling as Tab.
         */
        @DebugLog
      public ViewGroup(DataSnapshot rootSnapshot) {
          super(rootSnapshot);

        this.key = rootSnapshot.getKey();
        this.refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");

        if (!(rootSnapshot.getValue() instanceof java.util.Map)) {
          String logTag = "SerializeAPP";
          Log.d(logTag, "Unable to construct: " + this.getClass().getName());
          throw new Error("Unable to construct: " + this.getClass().getName());
        }

        java.util.Map snapshotHash = (java.util.Map) rootSnapshot.getValue();

        /* Basic properties */
        if (snapshotHash.get("title") instanceof String) {
          this.title = snapshotHash.get("title").toString();
        }
        else {
          this.title = null;
        }

        DataSnapshot snapshot = rootSnapshot;
        // Map children each become a View, which can in turn build more ViewGroups; the recursion
        // stops at any node without a viewGroups child.
        for (DataSnapshot snapshot_iter : snapshot.child("views").getChildren()) {
          if (snapshot_iter.getValue() instanceof java.util.Map) {
            try {
              View object = new View(snapshot_iter);
              this.views.add(object);
            }
            catch(IOError e) {
              continue;
            }
          }
        }
        if (snapshot.child("displayCondition").getValue() instanceof java.util.Map) {
          try {
            Condition object = new Condition(snapshot.child("displayCondition"));
            this.displayCondition = object;
          }
          catch(IOError e) {
          }
        }
      }

      @Override
      protected void finalize() throws Throwable {
        try {
          Log.d("Learning about GC", "My Object has been GC'd." + this);
        }
        finally {
          super.finalize();
        }
      }

      public static String[] innerRelationshipProperties () {
        return new String[] {
          "views",
        };
      }

      public static String[] innerSharedRelationshipProperties () {
        return new String[] {
          "displayCondition",
        };
      }

      /**
       * Maps views and displayCondition to their classes; other names give null.
       */
      public static Class relationshipObjectType(String relationshipProperty) {
        switch (relationshipProperty) {
          case "views":
            return View.class;
          case "displayCondition":
            return Condition.class;
          default:
            return null;
        }
      }
    }

    /**
     * One screen element: its title, type and optional external URL, plus optional content, namely
     * a map reference, a list, nested view groups and an image group, each filled only when
     * present in the data.
     */
    public static class View extends DisplayObject implements Serializable {
      public String   externalOverrideUrl;
      /**
       * Map here is not java.util.Map, which this file always writes out in full. Entries are {id:
       * null} for string children or {key: Map object} for map children.
       */
      public HashMap<String, Object> mapDict = new HashMap<>();
      /** Returns the ID for one (if any exist). */
      public String mapId() {
        // Picks the first key in HashMap iteration order, so with several entries the one chosen
        // is not tied to database order.
        return mapDict.keySet().toArray().length > 0 && mapDict.keySet().toArray()[0] != null ? (String) mapDict.keySet().toArray()[0] : null;
      }
      /** Returns the value for one (if any exist). */
      public Map map() {
        // Null when the map is empty or the chosen entry's value is still null.
        return mapDict.values().toArray().length > 0 && mapDict.values().toArray()[0] != null ?  (Map) mapDict.values().toArray()[0] : null;
      }

      public String   title;
      public String   type;
      /**
       * Refers to the nested View.List class, which is why fields that need the collection type
       * spell out java.util.List.
       */
      public List   list;
      /**
       * Nested view groups reuse the ViewGroup parser, so view trees can be any depth.
       */
      public ArrayList<ViewGroup> viewGroups = new ArrayList<>();
      public ImageGroup   imageGroup;

        /**
         * Parses a view node after the same map guard as the other classes; each optional child is
         * built only when its value is a map.
         */
        @DebugLog
      public View(DataSnapshot rootSnapshot) {
          super(rootSnapshot);

        this.key = rootSnapshot.getKey();
        this.refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");

        if (!(rootSnapshot.getValue() instanceof java.util.Map)) {
          String logTag = "SerializeAPP";
          Log.d(logTag, "Unable to construct: " + this.getClass().getName());
          throw new Error("Unable to construct: " + this.getClass().getName());
        }

        java.util.Map snapshotHash = (java.util.Map) rootSnapshot.getValue();

        /* Basic properties */
        if (snapshotHash.get("externalOverrideUrl") instanceof String) {
          this.externalOverrideUrl = snapshotHash.get("externalOverrideUrl").toString();
        }
        else {
          this.externalOverrideUrl = null;
        }

        if (snapshotHash.get("title") instanceof String) {
          this.title = snapshotHash.get("title").toString();
        }
        else {
          this.title = null;
        }

        if (snapshotHash.get("type") instanceof String) {
          this.type = snapshotHash.get("type").toString();
        }
        else {
          this.type = null;
        }

        DataSnapshot snapshot = rootSnapshot;
        // A string child adds its value as an id with no object; a map child is parsed as a Map
        // and stored under its key. For "0": "m1" and "m2": {...} the dict ends as {m1: null, m2:
        // object}.
        for (DataSnapshot potentiallyDenormalizedValue : snapshot.child("map").getChildren()) {
          if (potentiallyDenormalizedValue.getValue() instanceof String) {
            mapDict.put(potentiallyDenormalizedValue.getValue().toString(), null);
          }
          else if (potentiallyDenormalizedValue.getValue() instanceof java.util.Map) {
            Map object = null;
            try {
              // Only IOError is caught around this call, and it is rethrown as Error, so a failure
              // to build an embedded map ends the View construction rather than skipping the
              // entry.
              object = new Map(potentiallyDenormalizedValue);
              mapDict.put(potentiallyDenormalizedValue.getKey(), object);
            }
            catch(IOError e) {
              String logTag = "SerializeAPP";
              Log.d(logTag, "Unable to construct: " + this.getClass().getName());
              throw new Error("Unable to construct: " + UserSettingPrompt.class.getName());
            }
          }
        }

        // Built only for a map-valued list child; otherwise list stays null.
        if (snapshot.child("list").getValue() instanceof java.util.Map) {
          try {
            List object = new List(snapshot.child("list"));
            this.list = object;
          }
          catch(IOError e) {
          }
        }

        // Same loop as in ViewGroup, adding only map children, in database order.
        for (DataSnapshot snapshot_iter : snapshot.child("viewGroups").getChildren()) {
          if (snapshot_iter.getValue() instanceof java.util.Map) {
            try {
              ViewGroup object = new ViewGroup(snapshot_iter);
              this.viewGroups.add(object);
            }
            catch(IOError e) {
              continue;
            }
          }
        }
        if (snapshot.child("displayCondition").getValue() instanceof java.util.Map) {
          try {
            Condition object = new Condition(snapshot.child("displayCondition"));
            this.displayCondition = object;
          }
          catch(IOError e) {
          }
        }
        // imageGroup, like displayCondition, is a shared object built only from a map value and
        // otherwise left null.
        if (snapshot.child("imageGroup").getValue() instanceof java.util.Map) {
          try {
            ImageGroup object = new ImageGroup(snapshot.child("imageGroup"));
            this.imageGroup = object;
          }
          catch(IOError e) {
          }
        }
      }

      @Override
      protected void finalize() throws Throwable {
        try {
          Log.d("Learning about GC", "My Object has been GC'd." + this);
        }
        finally {
          super.finalize();
        }
      }

      /**
       * mapDict may hold either bare ids or embedded objects, matching the two branches of the map
       * loop.
       */
      public static String[] outerPotentiallyDenormalizedRelationshipProperties () {
        return new String[] {
          "mapDict",
        };
      }

      public static String[] innerRelationshipProperties () {
        return new String[] {
          "list",
          "viewGroups",
        };
      }

      /**
       * displayCondition and imageGroup are listed as shared, list and viewGroups as nested, and
       * each name has a case in relationshipObjectType.
       */
      public static String[] innerSharedRelationshipProperties () {
        return new String[] {
          "displayCondition",
          "imageGroup",
        };
      }

      public static Class relationshipObjectType(String relationshipProperty) {
        switch (relationshipProperty) {
          case "mapDict":
            return Map.class;
          case "list":
            return List.class;
          case "viewGroups":
            return ViewGroup.class;
          case "displayCondition":
            return Condition.class;
          case "imageGroup":
            return ImageGroup.class;
          default:
            return null;
        }
      }

      /**
       * Container for the sections of a list view, read in database order from the sections child.
       */
      public static class List extends DisplayObject implements Serializable {
        public ArrayList<Section> sections = new ArrayList<>();

          @DebugLog
        public List(DataSnapshot rootSnapshot) {
            super(rootSnapshot);

          this.key = rootSnapshot.getKey();
          this.refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");

          if (!(rootSnapshot.getValue() instanceof java.util.Map)) {
            String logTag = "SerializeAPP";
            Log.d(logTag, "Unable to construct: " + this.getClass().getName());
            throw new Error("Unable to construct: " + this.getClass().getName());
          }

          java.util.Map snapshotHash = (java.util.Map) rootSnapshot.getValue();

          DataSnapshot snapshot = rootSnapshot;
          // Every non-null child is handed to Section, which throws Error for a non-map value;
          // that Error is not an IOError, so it ends the List build rather than skipping the
          // section.
          for (DataSnapshot snapshot_iter : snapshot.child("sections").getChildren()) {
            if (snapshot_iter.getValue() != null) {
              try {
                Section object = new Section(snapshot_iter);
                this.sections.add(object);
              }
              catch(IOError e) {
                continue;
              }
            }
          }
        }

        @Override
        protected void finalize() throws Throwable {
          try {
            Log.d("Learning about GC", "My Object has been GC'd." + this);
          }
          finally {
            super.finalize();
          }
        }

        public static String[] innerRelationshipProperties () {
          return new String[] {
            "sections",
          };
        }

        public static Class relationshipObjectType(String relationshipProperty) {
          switch (relationshipProperty) {
            case "sections":
              return Section.class;
            default:
              return null;
          }
        }

        /**
         * One section of a list: display options, date bounds held as strings, and id references
         * to many record kinds. The constructor stores each referenced id as a one-entry pair with
         * a null value, so the object accessors return empty lists or null until those values are
         * filled in.
         */
        public static class Section extends DisplayObject implements Serializable {
          public java.util.List<HashMap<String, Object>> eventsDictArray = new ArrayList<>();
          public java.util.List<HashMap<String, Object>> gamesDictArray = new ArrayList<>();
          public java.util.List<HashMap<String, Object>> notificationsDictArray = new ArrayList<>();

          /**
           * Can hold more than one key, since the constructor reads organizationId both as a plain
           * string and as a node with children.
           */
          public HashMap<String, Object> organizationDict = new HashMap<>();

          public java.util.List<HashMap<String, Object>> performersDictArray = new ArrayList<>();
          public java.util.List<HashMap<String, Object>> peopleDictArray = new ArrayList<>();
          public java.util.List<HashMap<String, Object>> programsDictArray = new ArrayList<>();
          public java.util.List<HashMap<String, Object>> resourcesDictArray = new ArrayList<>();
          public java.util.List<HashMap<String, Object>> speakersDictArray = new ArrayList<>();
          public java.util.List<HashMap<String, Object>> tagsDictArray = new ArrayList<>();
          public java.util.List<HashMap<String, Object>> toDosDictArray = new ArrayList<>();
          public java.util.List<HashMap<String, Object>> userSettingsDictArray = new ArrayList<>();
          public java.util.List<HashMap<String, Object>> userSettingPromptsDictArray = new ArrayList<>();
          /**
           * Gets a key only from a non-null viewId, converted with toString(); only an id accessor
           * is defined for it.
           */
          public HashMap<String, Object> viewDict = new HashMap<>();

          public String   title;
          public String   type;
          /**
           * Groups of user setting ids, one inner list per child of userSettingIdsGroups, kept in
           * database order.
           */
          public ArrayList<ArrayList<String>> userSettingIdsGroups = new ArrayList<>();
          /**
           * This and each id accessor below work like App.programIds(): one id from each pair's
           * single key, in list order; the paired object accessors return only non-null values.
           */
          public ArrayList<String> eventIds() {
            ArrayList<String> eventIds = new ArrayList<>();
            for (HashMap<String, Object> adict : this.eventsDictArray) {
              if (adict.keySet().toArray()[0] != null) {
                eventIds.add((String) adict.keySet().toArray()[0]);
              }
            }
            return eventIds;
          }

          public ArrayList<Event> events() {
            ArrayList<Event> events = new ArrayList<>();
            for (HashMap<String, Object> adict : this.eventsDictArray) {
              if (adict.values().toArray()[0] != null) {
                events.add((Event) adict.values().toArray()[0]);
              }
            }
            return events;
          }
          public ArrayList<String> gameIds() {
            ArrayList<String> gameIds = new ArrayList<>();
            for (HashMap<String, Object> adict : this.gamesDictArray) {
              if (adict.keySet().toArray()[0] != null) {
                gameIds.add((String) adict.keySet().toArray()[0]);
              }
            }
            return gameIds;
          }

          public ArrayList<Game> games() {
            ArrayList<Game> games = new ArrayList<>();
            for (HashMap<String, Object> adict : this.gamesDictArray) {
              if (adict.values().toArray()[0] != null) {
                games.add((Game) adict.values().toArray()[0]);
              }
            }
            return games;
          }
          public ArrayList<String> notificationIds() {
            ArrayList<String> notificationIds = new ArrayList<>();
            for (HashMap<String, Object> adict : this.notificationsDictArray) {
              if (adict.keySet().toArray()[0] != null) {
                notificationIds.add((String) adict.keySet().toArray()[0]);
              }
            }
            return notificationIds;
          }

          public ArrayList<Notification> notifications() {
            ArrayList<Notification> notifications = new ArrayList<>();
            for (HashMap<String, Object> adict : this.notificationsDictArray) {
              if (adict.values().toArray()[0] != null) {
                notifications.add((Notification) adict.values().toArray()[0]);
              }
            }
            return notifications;
          }
          /** Returns the ID for one (if any exist). */
          public String organizationId() {
            return organizationDict.keySet().toArray().length > 0 && organizationDict.keySet().toArray()[0] != null ? (String) organizationDict.keySet().toArray()[0] : null;
          }
          /** Returns the value for one (if any exist). */
          public Organization organization() {
            return organizationDict.values().toArray().length > 0 && organizationDict.values().toArray()[0] != null ?  (Organization) organizationDict.values().toArray()[0] : null;
          }

          public ArrayList<String> performerIds() {
            ArrayList<String> performerIds = new ArrayList<>();
            for (HashMap<String, Object> adict : this.performersDictArray) {
              if (adict.keySet().toArray()[0] != null) {
                performerIds.add((String) adict.keySet().toArray()[0]);
              }
            }
            return performerIds;
          }

          public ArrayList<Performer> performers() {
            ArrayList<Performer> performers = new ArrayList<>();
            for (HashMap<String, Object> adict : this.performersDictArray) {
              if (adict.values().toArray()[0] != null) {
                performers.add((Performer) adict.values().toArray()[0]);
              }
            }
            return performers;
          }
          public ArrayList<String> peopleIds() {
            ArrayList<String> peopleIds = new ArrayList<>();
            for (HashMap<String, Object> adict : this.peopleDictArray) {
              if (adict.keySet().toArray()[0] != null) {
                peopleIds.add((String) adict.keySet().toArray()[0]);
              }
            }
            return peopleIds;
          }

          public ArrayList<Person> people() {
            ArrayList<Person> people = new ArrayList<>();
            for (HashMap<String, Object> adict : this.peopleDictArray) {
              if (adict.values().toArray()[0] != null) {
                people.add((Person) adict.values().toArray()[0]);
              }
            }
            return people;
          }
          public ArrayList<String> programIds() {
            ArrayList<String> programIds = new ArrayList<>();
            for (HashMap<String, Object> adict : this.programsDictArray) {
              if (adict.keySet().toArray()[0] != null) {
                programIds.add((String) adict.keySet().toArray()[0]);
              }
            }
            return programIds;
          }

          public ArrayList<Program> programs() {
            ArrayList<Program> programs = new ArrayList<>();
            for (HashMap<String, Object> adict : this.programsDictArray) {
              if (adict.values().toArray()[0] != null) {
                programs.add((Program) adict.values().toArray()[0]);
              }
            }
            return programs;
          }
          public ArrayList<String> resourceIds() {
            ArrayList<String> resourceIds = new ArrayList<>();
            for (HashMap<String, Object> adict : this.resourcesDictArray) {
              if (adict.keySet().toArray()[0] != null) {
                resourceIds.add((String) adict.keySet().toArray()[0]);
              }
            }
            return resourceIds;
          }

          public ArrayList<Resource> resources() {
            ArrayList<Resource> resources = new ArrayList<>();
            for (HashMap<String, Object> adict : this.resourcesDictArray) {
              if (adict.values().toArray()[0] != null) {
                resources.add((Resource) adict.values().toArray()[0]);
              }
            }
            return resources;
          }
          public ArrayList<String> speakerIds() {
            ArrayList<String> speakerIds = new ArrayList<>();
            for (HashMap<String, Object> adict : this.speakersDictArray) {
              if (adict.keySet().toArray()[0] != null) {
                speakerIds.add((String) adict.keySet().toArray()[0]);
              }
            }
            return speakerIds;
          }

          public ArrayList<Speaker> speakers() {
            ArrayList<Speaker> speakers = new ArrayList<>();
            for (HashMap<String, Object> adict : this.speakersDictArray) {
              if (adict.values().toArray()[0] != null) {
                speakers.add((Speaker) adict.values().toArray()[0]);
              }
            }
            return speakers;
          }
          public ArrayList<String> tagIds() {
            ArrayList<String> tagIds = new ArrayList<>();
            for (HashMap<String, Object> adict : this.tagsDictArray) {
              if (adict.keySet().toArray()[0] != null) {
                tagIds.add((String) adict.keySet().toArray()[0]);
              }
            }
            return tagIds;
          }

          public ArrayList<Tag> tags() {
            ArrayList<Tag> tags = new ArrayList<>();
            for (HashMap<String, Object> adict : this.tagsDictArray) {
              if (adict.values().toArray()[0] != null) {
                tags.add((Tag) adict.values().toArray()[0]);
              }
            }
            return tags;
          }
          public ArrayList<String> toDoIds() {
            ArrayList<String> toDoIds = new ArrayList<>();
            for (HashMap<String, Object> adict : this.toDosDictArray) {
              if (adict.keySet().toArray()[0] != null) {
                toDoIds.add((String) adict.keySet().toArray()[0]);
              }
            }
            return toDoIds;
          }

          public ArrayList<ToDo> toDos() {
            ArrayList<ToDo> toDos = new ArrayList<>();
            for (HashMap<String, Object> adict : this.toDosDictArray) {
              if (adict.values().toArray()[0] != null) {
                toDos.add((ToDo) adict.values().toArray()[0]);
              }
            }
            return toDos;
          }

          public ArrayList<String> userSettingIds() {
            ArrayList<String> userSettingIds = new ArrayList<>();
            for (HashMap<String, Object> adict : this.userSettingsDictArray) {
              if (adict.keySet().toArray()[0] != null) {
                userSettingIds.add((String) adict.keySet().toArray()[0]);
              }
            }
            return userSettingIds;
          }

          public ArrayList<UserSetting> userSettings() {
            ArrayList<UserSetting> userSettings = new ArrayList<>();
            for (HashMap<String, Object> adict : this.userSettingsDictArray) {
              if (adict.values().toArray()[0] != null) {
                userSettings.add((UserSetting) adict.values().toArray()[0]);
              }
            }
            return userSettings;
          }
          public ArrayList<String> userSettingPromptIds() {
            ArrayList<String> userSettingPromptIds = new ArrayList<>();
            for (HashMap<String, Object> adict : this.userSettingPromptsDictArray) {
              if (adict.keySet().toArray()[0] != null) {
                userSettingPromptIds.add((String) adict.keySet().toArray()[0]);
              }
            }
            return userSettingPromptIds;
          }

          public ArrayList<UserSettingPrompt> userSettingPrompts() {
            ArrayList<UserSettingPrompt> userSettingPrompts = new ArrayList<>();
            for (HashMap<String, Object> adict : this.userSettingPromptsDictArray) {
              if (adict.values().toArray()[0] != null) {
                userSettingPrompts.add((UserSettingPrompt) adict.values().toArray()[0]);
              }
            }
            return userSettingPrompts;
          }
          /** Returns the ID for one (if any exist). */
          public String viewId() {
            // An empty viewDict gives null because the length check runs first.
            return viewDict.keySet().toArray().length > 0 && viewDict.keySet().toArray()[0] != null ? (String) viewDict.keySet().toArray()[0] : null;
          }

          /**
           * Raw strings from the database, null when absent or not a string.
           */
          public String   afterVariableDate;
          public String   beforeVariableDate;
          /**
           * Boxed Booleans so that null can mean the flag was absent or not a boolean, separate
           * from false.
           */
          public Boolean   displayOnly;
          public Boolean   includesDayHeaders;
          public String   startPosition;
          public Boolean   userScheduledOnly;
          public Boolean   userValidOnly;
          /**
           * Filled from map children of links in database order.
           */
          public ArrayList<Link> links = new ArrayList<>();

            /**
             * Builds a section without a snapshot: scalars stay null and the collections are the
             * empty ones from their initialisers.
             */
            @DebugLog
          public Section() {}

          /**
           * Parses one section node. Scalars come from the raw map, while reference lists are
           * filled from child snapshots so their database order is kept; a missing child leaves
           * its list empty.
           */
          public Section(DataSnapshot rootSnapshot) {
              super(rootSnapshot);

            this.key = rootSnapshot.getKey();
            this.refExtension = rootSnapshot.getRef().toString().replaceAll(rootSnapshot.getRef().getRoot().toString(), "");

            if (!(rootSnapshot.getValue() instanceof java.util.Map)) {
              String logTag = "SerializeAPP";
              Log.d(logTag, "Unable to construct: " + this.getClass().getName());
              throw new Error("Unable to construct: " + this.getClass().getName());
            }

            java.util.Map snapshotHash = (java.util.Map) rootSnapshot.getValue();

            /* Basic properties */
            if (snapshotHash.get("title") instanceof String) {
              this.title = snapshotHash.get("title").toString();
            }
            else {
              this.title = null;
            }

            if (snapshotHash.get("type") instanceof String) {
              this.type = snapshotHash.get("type").toString();
            }
            else {
              this.type = null;
            }

            if (snapshotHash.get("afterVariableDate") instanceof String) {
              this.afterVariableDate = snapshotHash.get("afterVariableDate").toString();
            }
            else {
              this.afterVariableDate = null;
            }

            if (snapshotHash.get("beforeVariableDate") instanceof String) {
              this.beforeVariableDate = snapshotHash.get("beforeVariableDate").toString();
            }
            else {
              this.beforeVariableDate = null;
            }

            if (snapshotHash.get("displayOnly") instanceof Boolean) {
              // The value is unboxed and boxed again by the assignment, so true stays true; a
              // string "true" fails the instanceof test and the field becomes null.
              this.displayOnly = ((Boolean) snapshotHash.get("displayOnly")).booleanValue();
            }
            else {
              this.displayOnly = null;
            }

            if (snapshotHash.get("includesDayHeaders") instanceof Boolean) {
              this.includesDayHeaders = ((Boolean) snapshotHash.get("includesDayHeaders")).booleanValue();
            }
            else {
              this.includesDayHeaders = null;
            }

            if (snapshotHash.get("startPosition") instanceof String) {
              this.startPosition = snapshotHash.get("startPosition").toString();
            }
            else {
              this.startPosition = null;
            }

            if (snapshotHash.get("userScheduledOnly") instanceof Boolean) {
              this.userScheduledOnly = ((Boolean) snapshotHash.get("userScheduledOnly")).booleanValue();
            }
            else {
              this.userScheduledOnly = null;
            }

            if (snapshotHash.get("userValidOnly") instanceof Boolean) {
              this.userValidOnly = ((Boolean) snapshotHash.get("userValidOnly")).booleanValue();
            }
            else {
              this.userValidOnly = null;
            }

            DataSnapshot snapshot = rootSnapshot;
            // Each *Ids child below is read the same way: string children become {id: null} pairs
            // appended in order, other types are skipped. For eventIds ["e1", 7, "e2"] the list
            // holds {e1: null} then {e2: null}.
            for (DataSnapshot snapshotOfArray : snapshot.child("eventIds").getChildren()) {
              if (snapshotOfArray.getValue() instanceof String) {
                HashMap<String, Object> pair = new HashMap<>();
                pair.put(snapshotOfArray.getValue().toString(), null);
                eventsDictArray.add(pair);
              }
            }
            for (DataSnapshot snapshotOfArray : snapshot.child("gameIds").getChildren()) {
              if (snapshotOfArray.getValue() instanceof String) {
                HashMap<String, Object> pair = new HashMap<>();
                pair.put(snapshotOfArray.getValue().toString(), null);
                gamesDictArray.add(pair);
              }
            }
            for (DataSnapshot snapshotOfArray : snapshot.child("notificationIds").getChildren()) {
              if (snapshotOfArray.getValue() instanceof String) {
                HashMap<String, Object> pair = new HashMap<>();
                pair.put(snapshotOfArray.getValue().toString(), null);
                notificationsDictArray.add(pair);
              }
            }
            // A plain string organizationId adds that single key.
            if (snapshotHash.get("organizationId") instanceof String) {
              organizationDict.put(snapshotHash.get("organizationId").toString(), null);
            }
            // If organizationId is instead a node with children, each string child adds a key; a
            // string value has no children, so for one node only one of these two paths adds
            // entries.
            for (DataSnapshot potentiallyDenormalizedValue : snapshot.child("organizationId").getChildren()) {
              if (potentiallyDenormalizedValue.getValue() instanceof String) {
                organizationDict.put(potentiallyDenormalizedValue.getValue().toString(), null);
              }
            }
            for (DataSnapshot snapshotOfArray : snapshot.child("performerIds").getChildren()) {
              if (snapshotOfArray.getValue() instanceof String) {
                HashMap<String, Object> pair = new HashMap<>();
                pair.put(snapshotOfArray.getValue().toString(), null);
                performersDictArray.add(pair);
              }
            }
            for (DataSnapshot snapshotOfArray : snapshot.child("peopleIds").getChildren()) {
              if (snapshotOfArray.getValue() instanceof String) {
                HashMap<String, Object> pair = new HashMap<>();
                pair.put(snapshotOfArray.getValue().toString(), null);
                peopleDictArray.add(pair);
              }
            }
            for (DataSnapshot snapshotOfArray : snapshot.child("programIds").getChildren()) {
              if (snapshotOfArray.getValue() instanceof String) {
                HashMap<String, Object> pair = new HashMap<>();
                pair.put(snapshotOfArray.getValue().toString(), null);
                programsDictArray.add(pair);
              }
            }
            for (DataSnapshot snapshotOfArray : snapshot.child("resourceIds").getChildren()) {
              if (snapshotOfArray.getValue() instanceof String) {
                HashMap<String, Object> pair = new HashMap<>();
                pair.put(snapshotOfArray.getValue().toString(), null);
                resourcesDictArray.add(pair);
              }
            }
            for (DataSnapshot snapshotOfArray : snapshot.child("speakerIds").getChildren()) {
              if (snapshotOfArray.getValue() instanceof String) {
                HashMap<String, Object> pair = new HashMap<>();
                pair.put(snapshotOfArray.getValue().toString(), null);
                speakersDictArray.add(pair);
              }
            }
            for (DataSnapshot snapshotOfArray : snapshot.child("tagIds").getChildren()) {
              if (snapshotOfArray.getValue() instanceof String) {
                HashMap<String, Object> pair = new HashMap<>();
                pair.put(snapshotOfArray.getValue().toString(), null);
                tagsDictArray.add(pair);
              }
            }
            for (DataSnapshot snapshotOfArray : snapshot.child("toDoIds").getChildren()) {
              if (snapshotOfArray.getValue() instanceof String) {
                HashMap<String, Object> pair = new HashMap<>();
                pair.put(snapshotOfArray.getValue().toString(), null);
                toDosDictArray.add(pair);
              }
            }
            for (DataSnapshot snapshotOfArray : snapshot.child("userSettingIds").getChildren()) {
              if (snapshotOfArray.getValue() instanceof String) {
                HashMap<String, Object> pair = new HashMap<>();
                pair.put(snapshotOfArray.getValue().toString(), null);
                userSettingsDictArray.add(pair);
              }
            }
            for (DataSnapshot snapshotOfArray : snapshot.child("userSettingPromptIds").getChildren()) {
              if (snapshotOfArray.getValue() instanceof String) {
                HashMap<String, Object> pair = new HashMap<>();
                pair.put(snapshotOfArray.getValue().toString(), null);
                userSettingPromptsDictArray.add(pair);
              }
            }
            // Any non-null viewId is accepted and converted with toString(), unlike the
            // string-only checks used for the other ids here.
            if (snapshotHash.get("viewId") != null) {
              this.viewDict.put(snapshotHash.get("viewId").toString(), null);
            }

            // Map children become Link objects. There is no try here, so an exception from the
            // Link constructor propagates and no Section is built.
            for (DataSnapshot snapshot_iter : snapshot.child("links").getChildren()) {
              if (snapshot_iter.getValue() instanceof java.util.Map) {
                Link object = new Link(snapshot_iter);
                this.links.add(object);
              }
            }

            // Each group child becomes one inner list of its children's values. The cast expects
            // strings: a numeric id arrives from Firebase as a Long and throws ClassCastException.
            // A group child that is a single string has no children and adds an empty list.
            for (DataSnapshot groupSnapshot : snapshot.child("userSettingIdsGroups").getChildren()) {
              ArrayList<String> group = new ArrayList<>();
              for (DataSnapshot idSnapshot : groupSnapshot.getChildren()) {
                group.add((String) idSnapshot.getValue());
              }
              this.userSettingIdsGroups.add(group);
            }
          }

          @Override
          protected void finalize() throws Throwable {
            try {
              Log.d("Learning about GC", "My Object has been GC'd." + this);
            }
            finally {
              super.finalize();
            }
          }

          /**
           * Every reference list the constructor fills, each with a case in
           * relationshipObjectType; viewDict is not listed.
           */
          public static String[] outerRelationshipProperties () {
            return new String[] {
              "eventsDictArray",
              "gamesDictArray",
              "notificationsDictArray",
              "organizationDict",
              "performersDictArray",
              "peopleDictArray",
              "programsDictArray",
              "resourcesDictArray",
              "speakersDictArray",
              "tagsDictArray",
              "toDosDictArray",
              "userSettingsDictArray",
              "userSettingPromptsDictArray",
            };
          }

          public static String[] innerSharedRelationshipProperties () {
            return new String[] {
              "links",
            };
          }

          /**
           * Maps each relationship field, including the shared links, to its element class;
           * unknown names give null.
           */
          public static Class relationshipObjectType(String relationshipProperty) {
            switch (relationshipProperty) {
              case "eventsDictArray":
                return Event.class;
              case "gamesDictArray":
                return Game.class;
              case "notificationsDictArray":
                return Notification.class;
              case "organizationDict":
                return Organization.class;
              case "performersDictArray":
                return Performer.class;
              case "peopleDictArray":
                return Person.class;
              case "programsDictArray":
                return Program.class;
              case "resourcesDictArray":
                return Resource.class;
              case "speakersDictArray":
                return Speaker.class;
              case "tagsDictArray":
                return Tag.class;
              case "toDosDictArray":
                return ToDo.class;
              case "userSettingsDictArray":
                return UserSetting.class;
              case "userSettingPromptsDictArray":
                return UserSettingPrompt.class;
              case "links":
                return Link.class;
              default:
                return null;
            }
          }

          /**
           * Resolves a date by name: device_current_date gives the current time at the moment of
           * the call, and every other name gives null. A null name throws NullPointerException at
           * equals.
           */
          public static Date dateFromVariableDate(String nameOfDate) {

            Date returnValue = null;

            if (nameOfDate.equals("device_current_date")) {
              returnValue = new Date();
            }

            return returnValue;
          }
        }
      }
    }
  }
}
