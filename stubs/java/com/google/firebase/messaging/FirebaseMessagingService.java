/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (push delivery can't be had
 * here, and the served firebase-messaging can't live beside play-services-analytics 8.4.0).
 * Like the push service, it turns the message handed to the service in an Intent into a
 * RemoteMessage and delivers it to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
