/*
 * Receives Firebase Cloud Messaging events. New tokens are only logged. Each incoming message is
 * logged, and a notification payload is also turned into a local notification whose tap offers to
 * compose an email.
 */
package com.calbenia.grumble.service;

import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calbenia.grumble.utils.Utils;

public class MessagingServiceFirebase extends FirebaseMessagingService {
    private final String TAG = "FBMS_Service";
    private static MessagingServiceFirebase instance;
    /**
     * Binder whose getServerInstance returns this running service instance to a local client.
     */
    IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public MessagingServiceFirebase getServerInstance() {
            return MessagingServiceFirebase.this;
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d("FBService", "Refreshed token: " + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message body: " + remoteMessage.getNotification().getBody());
            // The payload body becomes the notification text, and the null title makes the helper
            // fall back to its default title.
            Utils.sendNotificationEmail(null,remoteMessage.getNotification().getBody(),this);
        }

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
