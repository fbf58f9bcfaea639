package com.dorsavia.eventcast.model.firebase_objects.objects.inner_shared_relationship_objects;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.dorsavia.eventcast.model.firebase_objects.FirebaseObject;

import java.io.IOError;
import java.io.Serializable;
import java.util.Map;

/**
 * Holds three optional image variants read from a versioned node. A variant that is missing or is
 * not a map stays null.
 */
public class ImageGroup extends FirebaseObject implements Serializable {
    public CoverImage coverImage;
    public IconImage iconImage;
    public TileImage tileImage;

    /**
     * Names the child node that holds the active data. The constructor reads only this child, so
     * nodes for other versions are ignored.
     */
    public static String objectVersion()
    {
        return "_v1_0";
    }

    public static String objectClassVersion()
    {
        return "_v1_0";
    }

    /**
     * These are database node names, not field names: "cover" fills coverImage. Each one resolves
     * through relationshipObjectType.
     */
    public static String[] innerRelationshipProperties() {
        String [] properties = {
                "cover",
                "icon",
                "tile",
        };
        return properties;
    }

    /**
     * An unknown property returns null. A null property throws NullPointerException, because a
     * String switch cannot take null.
     */
    public static Class relationshipObjectType(String property) {
        Class type = null;
        switch (property) {
            case "cover":
                type = CoverImage.class;
                break;
            case "icon":
                type = IconImage.class;
                break;
            case "tile":
                type = TileImage.class;
                break;
        }
        return type;
    }

    public ImageGroup(DataSnapshot snapshot) {
        // key and refExtension are assigned after super, so they replace any values the superclass
        // constructor set.
        super(snapshot);

        // Set the generic firebase attributes
        this.key = snapshot.getKey();
        // Removes the root reference string from the full reference, leaving this node's path
        // relative to the root. replaceAll treats the root string as a regular expression, not a
        // literal.
        this.refExtension = snapshot.getRef().toString().replaceAll(snapshot.getRef().getRoot().toString(), "");

        // Retrieve only the active version
        DataSnapshot objSnapshot = snapshot.child(ImageGroup.objectVersion());

        // If active snapshot is not a dictionary, throw error
        // Image group inner objects all have relationship inner objects
        if (!(objSnapshot.getValue() instanceof Map)) {
            // This is a java.lang.Error, not an Exception, so a caller's catch (Exception) will
            // not stop it. A missing version node has a null value and also ends up here.
            throw new Error("Unable to construct: " + this.getClass().getName());
        }

        Map<String, Object> objMap = ((Map<String, Object>) objSnapshot.getValue());

        // Cover
        if (objSnapshot.child("cover").getValue() instanceof Map<?, ?>) {
            // The Map check above means the inner constructor's own Map check passes. A missing or
            // non-map child just leaves the field null.
            try {
                this.coverImage = new CoverImage(objSnapshot.child("cover"));
            } catch (IOError e) {
                // Do nothing...object will have default value of null which is expected
            }
        }


        // Icon
        if (objSnapshot.child("icon").getValue() instanceof Map<?, ?>) {
            try {
                this.iconImage = new IconImage(objSnapshot.child("icon"));
            } catch (IOError e) {
                // Do nothing...object will have default value of null which is expected
            }
        }

        // Tile
        if (objSnapshot.child("tile").getValue() instanceof Map<?, ?>) {
            try {
                this.tileImage = new TileImage(objSnapshot.child("tile"));
            } catch (IOError e) {
                // Do nothing...object will have default value of null which is expected
            }
        }
    }

    /**
     * Runs only if the collector finalizes this object. super.finalize sits in finally so it still
     * runs if logging throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            Log.d("Learning about GC", "My Object has been GC'd." + this);
        } finally {
            super.finalize();
        }
    }

    /**
     * Not versioned: reads the snapshot it is given directly. The size variants sit under a nested
     * "sizes" node, keyed by the same names as the fields.
     */
    public static class CoverImage extends FirebaseObject implements Serializable
    {
        public String originalUrl;

        public Size size2048x1152;
        public Size size1536x864;
        public Size size1080x608;
        public Size size750x422;
        public Size size640x360;

        /**
         * Listed smallest to largest, the reverse of the field order. Every entry maps to Size.
         */
        public static String[] innerRelationshipProperties() {
            String [] properties = {
                    "size640x360",
                    "size750x422",
                    "size1080x608",
                    "size1536x864",
                    "size2048x1152",
            };
            return properties;
        }

        public static Class relationshipObjectType(String property) {
            Class type = null;
            switch (property) {
                case "size640x360":
                    type = Size.class;
                    break;
                case "size750x422":
                    type = Size.class;
                    break;
                case "size1080x608":
                    type = Size.class;
                    break;
                case "size1536x864":
                    type = Size.class;
                    break;
                case "size2048x1152":
                    type = Size.class;
                    break;
            }
            return type;
        }

        public CoverImage(DataSnapshot snapshot)
        {
            super(snapshot);

            // Set the generic firebase attributes
            this.key = snapshot.getKey();
            this.refExtension = snapshot.getRef().toString().replaceAll(snapshot.getRef().getRoot().toString(), "");

            // Inner objects are not versioned
            DataSnapshot objSnapshot = snapshot;

            // If snapshot is not a dictionary, throw error
            if (!(objSnapshot.getValue() instanceof Map))
            {
                throw new Error("Unable to construct: " + this.getClass().getName());
            }

            Map<String, Object> objMap = ((Map<String, Object>) objSnapshot.getValue());

            // Original url
            if (objMap.get("originalUrl") instanceof String) {
                // Only a real String is kept. A number or any other type gives null and is not
                // converted.
                this.originalUrl = objMap.get("originalUrl").toString();
            }
            else {
                this.originalUrl = null;
            }

            // Size640x360
            if (objSnapshot.child("sizes").child("size640x360").getValue() instanceof Map) {
                // Calling child("sizes") on a snapshot without that node returns an empty snapshot
                // with a null value. The Map check then fails and the field stays null.
                try {
                    this.size640x360 = new Size(objSnapshot.child("sizes").child("size640x360"));
                } catch (IOError e) {
                    // Do nothing...object will have default value of null which is expected
                }
            }

            // Size750x422
            if (objSnapshot.child("sizes").child("size750x422").getValue() instanceof Map) {
                try {
                    this.size750x422 = new Size(objSnapshot.child("sizes").child("size750x422"));
                } catch (IOError e) {
                    // Do nothing...object will have default value of null which is expected
                }
            }

            // Size1080x608
            if (objSnapshot.child("sizes").child("size1080x608").getValue() instanceof Map) {
                try {
                    this.size1080x608 = new Size(objSnapshot.child("sizes").child("size1080x608"));
                } catch (IOError e) {
                    // Do nothing...object will have default value of null which is expected
                }
            }

            // Size1536x864
            if (objSnapshot.child("sizes").child("size1536x864").getValue() instanceof Map) {
                try {
                    this.size1536x864 = new Size(objSnapshot.child("sizes").child("size1536x864"));
                } catch (IOError e) {
                    // Do nothing...object will have default value of null which is expected
                }
            }

            // Size2048x1152
            if (objSnapshot.child("sizes").child("size2048x1152").getValue() instanceof Map) {
                try {
                    this.size2048x1152 = new Size(objSnapshot.child("sizes").child("size2048x1152"));
                } catch (IOError e) {
                    // Do nothing...object will have default value of null which is expected
                }
            }
        }
    }

    /**
     * Same layout and rules as CoverImage: unversioned, with square sizes under "sizes".
     */
    public static class IconImage extends FirebaseObject implements Serializable
    {
        public String originalUrl;

        public Size size512x512;
        public Size size384x384;
        public Size size270x270;
        public Size size187x187;
        public Size size160x160;

        /**
         * Listed smallest to largest, the reverse of the field order. Every entry maps to Size.
         */
        public static String[] innerRelationshipProperties() {
            String [] properties = {
                    "size160x160",
                    "size187x187",
                    "size270x270",
                    "size384x384",
                    "size512x512",
            };
            return properties;
        }

        public static Class relationshipObjectType(String property) {
            Class type = null;
            switch (property) {
                case "size160x160":
                    type = Size.class;
                    break;
                case "size187x187":
                    type = Size.class;
                    break;
                case "size270x270":
                    type = Size.class;
                    break;
                case "size384x384":
                    type = Size.class;
                    break;
                case "size512x512":
                    type = Size.class;
                    break;
            }
            return type;
        }

        public IconImage(DataSnapshot snapshot)
        {
            super(snapshot);

            // Set the generic firebase attributes
            this.key = snapshot.getKey();
            this.refExtension = snapshot.getRef().toString().replaceAll(snapshot.getRef().getRoot().toString(), "");

            // Inner objects are not versioned
            DataSnapshot objSnapshot = snapshot;

            // If snapshot is not a dictionary, throw error
            if (!(objSnapshot.getValue() instanceof Map))
            {
                throw new Error("Unable to construct: " + this.getClass().getName());
            }

            Map<String, Object> objMap = ((Map<String, Object>) objSnapshot.getValue());

            // Original url
            if (objMap.get("originalUrl") instanceof String) {
                // Only a real String is kept. Any other type gives null.
                this.originalUrl = objMap.get("originalUrl").toString();
            }
            else {
                this.originalUrl = null;
            }

            // Size160x160
            if (objSnapshot.child("sizes").child("size160x160").getValue() instanceof Map) {
                try {
                    this.size160x160 = new Size(objSnapshot.child("sizes").child("size160x160"));
                } catch (IOError e) {
                    // Do nothing...object will have default value of null which is expected
                }
            }

            // Size187x187
            if (objSnapshot.child("sizes").child("size187x187").getValue() instanceof Map) {
                try {
                    this.size187x187 = new Size(objSnapshot.child("sizes").child("size187x187"));
                } catch (IOError e) {
                    // Do nothing...object will have default value of null which is expected
                }
            }

            // Size270x270
            if (objSnapshot.child("sizes").child("size270x270").getValue() instanceof Map) {
                try {
                    this.size270x270 = new Size(objSnapshot.child("sizes").child("size270x270"));
                } catch (IOError e) {
                    // Do nothing...object will have default value of null which is expected
                }
            }

            // Size384x384
            if (objSnapshot.child("sizes").child("size384x384").getValue() instanceof Map) {
                try {
                    this.size384x384 = new Size(objSnapshot.child("sizes").child("size384x384"));
                } catch (IOError e) {
                    // Do nothing...object will have default value of null which is expected
                }
            }

            // Size512x512
            if (objSnapshot.child("sizes").child("size512x512").getValue() instanceof Map) {
                try {
                    this.size512x512 = new Size(objSnapshot.child("sizes").child("size512x512"));
                } catch (IOError e) {
                    // Do nothing...object will have default value of null which is expected
                }
            }
        }
    }

    /**
     * Same layout and rules as CoverImage: unversioned, with square sizes under "sizes".
     */
    public static class TileImage extends FirebaseObject implements Serializable
    {
        public String originalUrl;

        public Size size1024x1024;
        public Size size768x768;
        public Size size540x540;
        public Size size375x375;
        public Size size320x320;

        /**
         * Listed smallest to largest, the reverse of the field order. Every entry maps to Size.
         */
        public static String[] innerRelationshipProperties() {
            String [] properties = {
                    "size320x320",
                    "size375x375",
                    "size540x540",
                    "size768x768",
                    "size1024x1024",
            };
            return properties;
        }

        public static Class relationshipObjectType(String property) {
            Class type = null;
            switch (property) {
                case "size320x320":
                    type = Size.class;
                    break;
                case "size375x375":
                    type = Size.class;
                    break;
                case "size540x540":
                    type = Size.class;
                    break;
                case "size768x768":
                    type = Size.class;
                    break;
                case "size1024x1024":
                    type = Size.class;
                    break;
            }
            return type;
        }

        public TileImage(DataSnapshot snapshot)
        {
            super(snapshot);

            // Set the generic firebase attributes
            this.key = snapshot.getKey();
            this.refExtension = snapshot.getRef().toString().replaceAll(snapshot.getRef().getRoot().toString(), "");

            // Inner objects are not versioned
            DataSnapshot objSnapshot = snapshot;

            // If snapshot is not a dictionary, throw error
            if (!(objSnapshot.getValue() instanceof Map))
            {
                throw new Error("Unable to construct: " + this.getClass().getName());
            }

            Map<String, Object> objMap = ((Map<String, Object>) objSnapshot.getValue());

            // Original url
            if (objMap.get("originalUrl") instanceof String) {
                // Only a real String is kept. Any other type gives null.
                this.originalUrl = objMap.get("originalUrl").toString();
            }
            else {
                this.originalUrl = null;
            }

            // Size320x320
            if (objSnapshot.child("sizes").child("size320x320").getValue() instanceof Map) {
                try {
                    this.size320x320 = new Size(objSnapshot.child("sizes").child("size320x320"));
                } catch (IOError e) {
                    // Do nothing...object will have default value of null which is expected
                }
            }

            // Size375x375
            if (objSnapshot.child("sizes").child("size375x375").getValue() instanceof Map) {
                try {
                    this.size375x375 = new Size(objSnapshot.child("sizes").child("size375x375"));
                } catch (IOError e) {
                    // Do nothing...object will have default value of null which is expected
                }
            }

            // Size540x540
            if (objSnapshot.child("sizes").child("size540x540").getValue() instanceof Map) {
                try {
                    this.size540x540 = new Size(objSnapshot.child("sizes").child("size540x540"));
                } catch (IOError e) {
                    // Do nothing...object will have default value of null which is expected
                }
            }

            // Size768x768
            if (objSnapshot.child("sizes").child("size768x768").getValue() instanceof Map) {
                try {
                    this.size768x768 = new Size(objSnapshot.child("sizes").child("size768x768"));
                } catch (IOError e) {
                    // Do nothing...object will have default value of null which is expected
                }
            }

            // Size1024x1024
            if (objSnapshot.child("sizes").child("size1024x1024").getValue() instanceof Map) {
                try {
                    this.size1024x1024 = new Size(objSnapshot.child("sizes").child("size1024x1024"));
                } catch (IOError e) {
                    // Do nothing...object will have default value of null which is expected
                }
            }
        }
    }

    /**
     * Leaf object that holds only attributes, with no nested objects. Each field is null when its
     * value is absent or of the wrong type.
     */
    public static class Size extends FirebaseObject implements Serializable
    {
        public String url;
        public Boolean fullQuality;
        public Double height;
        public Double width;

        public Size(DataSnapshot snapshot) {
            super(snapshot);

            // Set the generic firebase attributes
            this.key = snapshot.getKey();
            // Relative path of this size node, for example one ending in sizes/size640x360.
            this.refExtension = snapshot.getRef().toString().replaceAll(snapshot.getRef().getRoot().toString(), "");

            // Inner objects are not versioned
            DataSnapshot objSnapshot = snapshot;

            // If snapshot is not a dictionary, throw error
            // Sizes have only attributes
            if (!(objSnapshot.getValue() instanceof Map))
            {
                throw new Error("Unable to construct: " + this.getClass().getName());
            }

            Map<String, Object> objMap = ((Map<String, Object>) objSnapshot.getValue());

            // Full quality
            if (objMap.get("fullQuality") instanceof Boolean) {
                // Only a real Boolean counts. A stored string "true" gives null.
                this.fullQuality = (Boolean)objMap.get("fullQuality");
            }
            else {
                this.fullQuality = null;
            }

            // Height
            if (objMap.get("height") instanceof Number) {
                // Firebase returns whole numbers as Long, so any Number is accepted and widened. A
                // stored 1152 becomes 1152.0.
                this.height = ((Number) objMap.get("height")).doubleValue();
            }
            else {
                this.height = null;
            }

            // Url
            if (objMap.get("url") instanceof String) {
                this.url = objMap.get("url").toString();
            }
            else {
                this.url = null;
            }

            // Width
            if (objMap.get("width") instanceof Number) {
                this.width = ((Number) objMap.get("width")).doubleValue();
            }
            else {
                this.width = null;
            }
        }
    }
}
