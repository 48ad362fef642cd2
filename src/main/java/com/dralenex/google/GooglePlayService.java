/*
 * Receives Firebase Cloud Messaging callbacks and hands each incoming message and each new token
 * to the shared GooglePushChannel, which either emits it to Dart or buffers it until a listener
 * subscribes.
 */
package com.dralenex.google;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class GooglePlayService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        GooglePushChannel.getInstance().sendMessage(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        GooglePushChannel.getInstance().sendToken(token);
    }
}
