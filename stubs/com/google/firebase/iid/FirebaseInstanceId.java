// Stand-in for Firebase Instance ID (not served by any package registry; the push service is not rebuilt):
// gives a push token. The token is a random UUID made once per process and kept in memory, so it is
// stable while the app runs and new after a restart (the real one lasts for the install); under
// Robolectric, each test has a new one.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final Object application;
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId(Object application) {
        this.application = application;
    }

    /** One per application (see currentApplication), each with its own token. */
    public static synchronized FirebaseInstanceId getInstance() {
        Object application = currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseInstanceId(application);
        }
        return instance;
    }

    // The application object this instance belongs to (found by reflection: ActivityThread is not public
    // API). A device has one per process; Robolectric makes a new one for every test, so each test gets
    // a fresh token instead of the previous test's.
    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Never null here, unlike Firebase's getToken(), which gives null until a token has been made.
     */
    public String getToken() {
        return token;
    }
}
