/*
 * Handles an incoming push message. It first saves the message's click_action so a later sign-in
 * can open that screen. It then posts a notification that shows the message text and opens
 * MainActivity when tapped. The order matters: the click action must already be stored by the time
 * the tap leads to sign-in.
 */
package com.jalrazo.gerrix.spika;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the pushes that ForumActivity sends to tagged users. The tap opens MainActivity, which
 * leads through sign-in to the screen that the push's click_action names.
 */
public class PushMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "forum";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // get returns null when the data has no click_action key, and that value is stored as it
        // is.
        ClickActionStore.setClickAction(data.get("click_action"), this);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Android 8.0 and later will not show a notification without a channel. Creating the same
        // id again does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, every push reuses one PendingIntent.
        // FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent openMain = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Notification id 0 means each new push replaces the last one instead of stacking.
        // Auto-cancel removes it once it is tapped.
        manager.notify(0, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.spika02)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.get("message"))
                .setContentIntent(openMain)
                .setAutoCancel(true)
                .build());
    }
}
