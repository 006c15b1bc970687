// Stand-in for Firebase Cloud Messaging's service, which Google Play services starts when a push
// arrives. Here a push arrives by starting the service with an intent of action
// com.google.firebase.MESSAGING_EVENT: its extras become the RemoteMessage's data.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Runs on the main thread, like onMessageReceived, then stops the service. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
