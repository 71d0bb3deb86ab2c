/*
 * Stand-in for Firebase Cloud Messaging's service: Google's push service can't be reached from
 * here. Whoever delivers a push builds a RemoteMessage and hands it to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
