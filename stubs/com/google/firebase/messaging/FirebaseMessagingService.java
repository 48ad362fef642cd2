// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Google's push server and Play
// services are not to be had here): the service Android starts for a push, whose callbacks the
// app overrides.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
