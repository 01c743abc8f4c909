package com.velbedor;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.cocos2dx.lua.GoogleActivity;

/**
 * Receives FCM messages. Notification payloads are shown through GoogleActivity, and new tokens
 * are forwarded to Lua.
 */
public class PushFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            scheduleJob();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification());
        }
    }

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d("FirebaseToken", "Refreshed token: " + token);
        // FirebaseHelper does nothing with the token unless a Lua callback is registered.
        sendRegistrationToServer(token);
    }

    /**
     * Only logs; no work is scheduled.
     */
    private void scheduleJob() {
        Log.d(TAG, "scheduleJob");
    }

    private void handleNow() {
        Log.d(TAG, "handleNow");
    }

    /**
     * Passes the refreshed token to the Lua callback.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        FirebaseHelper.firebaseResult(token);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param data FCM notification received.
     */
    private void sendNotification(RemoteMessage.Notification data) {
        Intent intent = new Intent(this, GoogleActivity.class);
        // SINGLE_TOP reuses a GoogleActivity already on top instead of starting another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // GoogleActivity can tell a push launch by this extra's key.
        intent.putExtra("google.message_id", "00000111100000");
        // Request code 0 with FLAG_ONE_SHOT means the PendingIntent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        GoogleActivity.sendNotification(data.getTitle(), data.getBody(), pendingIntent);
    }
}
