// Stand-in for Firebase Instance ID's FirebaseInstanceIdService (not served by any package registry): a
// plain Service that subclasses extend to hear about new tokens. No token is ever refreshed here, so
// onTokenRefresh() is only called if something calls it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
