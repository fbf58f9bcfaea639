// Stand-in for Firebase Authentication's FirebaseAuth (not served by any package registry): anonymous
// sign-in only, done at once and locally; nothing is sent anywhere.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Object application;
    private FirebaseUser currentUser;  // null until signed in

    private FirebaseAuth(Object application) {
        this.application = application;
    }

    /** One per application (see currentApplication): a new application starts signed out. */
    public static synchronized FirebaseAuth getInstance() {
        // Needs no FirebaseApp, unlike Firebase, whose getInstance throws IllegalStateException
        // when the default FirebaseApp is not initialized.
        Object application = currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseAuth(application);
        }
        return instance;
    }

    // The application object this instance belongs to (found by reflection: ActivityThread is not public
    // API). A device has one per process; Robolectric makes a new one for every test, so each test gets
    // a fresh FirebaseAuth, signed out, instead of the previous test's user.
    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in at once as a new user with a random uid (or stays the signed-in user). The task is already
     * successful; its listeners are called by play-services-tasks (on the main thread for the Activity form).
     */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null) {
            currentUser = new FirebaseUser(UUID.randomUUID().toString());
        }
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }
}
