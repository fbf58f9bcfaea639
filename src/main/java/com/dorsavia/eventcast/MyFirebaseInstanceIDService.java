/*
 * Stores this device's FCM token in the database. A refreshed token is sent only if a user is
 * signed in; otherwise MainActivity sends it after anonymous sign-in. Each send updates a device
 * record keyed by ANDROID_ID with OS and model, then writes the token, the user id and creation
 * fields to the app-device index for the configured app id.
 */
package com.dorsavia.eventcast;

import android.os.Build;
import android.provider.Settings;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dorsavia.eventcast.model.firebase_objects.indexes.App_Device;
import com.dorsavia.eventcast.model.firebase_objects.objects.Device;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

/**
 * Called if InstanceID token is updated.
 */
@Override
public void onTokenRefresh() {

    // Get updated InstanceID token.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();

    // check if we are signed in, if we are then set the token
    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
        sendRegistrationToServer(refreshedToken);
    }
}

/**
 * Stores the device details and the FCM token for the current user in the database.
 *
 * @param token The new token.
 */
 static void sendRegistrationToServer(String token) {

    // Both writes need a user id; without one nothing is written.
    if (FirebaseHelper.currentUserId() != null) {

        final String android_id = Settings.Secure.getString(EventCastApplication.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);


        // Device record path: the device id, then the Device class version, then _current.
        final DatabaseReference theAppDevice = FirebaseHelper.firebaseDatabaseReferenceForDevice(android_id).child(Device.objectClassVersion()).child("_current");
        theAppDevice.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot appDeviceDataSnapshot) {

                Map<String, Object> update = new HashMap<>();
                // Creation fields are added only when the record does not exist yet; os and type
                // are refreshed on every call. updateChildren merges, so other children of the
                // record are kept.
                if (!appDeviceDataSnapshot.exists()) {
                    update.put("_createdAt", System.currentTimeMillis());
                    update.put("_createdBy", FirebaseHelper.currentUserId());
                }
                update.put("os", Build.VERSION.RELEASE);
                update.put("type", Build.MODEL);

                theAppDevice.updateChildren(update);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        String appId = EventCastApplication.getContext().getResources().getString(R.string.app_id);
        String deviceId = android_id;


        if (appId != null) {
            // Unlike the device record, this write does no read first, so _createdAt and
            // _createdBy are rewritten on every call. It goes out at once, so its order relative
            // to the device write above is not fixed.
            final DatabaseReference theAppDeviceReference = FirebaseHelper.firebaseDatabaseReferenceForApp_DeviceWithAppIdWithDeviceId(appId, deviceId).child(App_Device.objectClassVersion()).child("_current");


            Map<String, Object> update = new HashMap<>();
            update.put("_createdAt", System.currentTimeMillis());
            update.put("_createdBy", FirebaseHelper.currentUserId());
            update.put("userId", FirebaseHelper.currentUserId());
            update.put("fcmToken", token);

            theAppDeviceReference.updateChildren(update);
        }
    }
}
}
