// Stand-in for Firebase (analytics, instance id, messaging): the members the game calls, working
// in memory and logging what they do; tasks come from the real play-services-tasks.
// Android starts the service with the MESSAGING_EVENT intent: its extra "token" is a new token,
// otherwise its extras are a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // These run on the main thread here; Firebase calls onNewToken and onMessageReceived on a
        // background thread.
        if (intent != null && intent.hasExtra("token")) {
            onNewToken(intent.getStringExtra("token"));
        } else if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
