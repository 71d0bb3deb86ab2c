/*
 * Handles incoming push messages that carry a camera_url: it saves the URL, event name, event id
 * and the whole data map to AppAuthPref, posts a system notification when the push also has a
 * notification part, and sends a NewEventBroadcast that registered receivers can react to.
 * onMessageReceived is the entry point, and sendNotification only builds and posts the
 * notification. A push without camera_url has only its sender logged.
 */
package otter.camera.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import otter.camera.R;
import otter.camera.activity.LoginActivity;
import otter.camera.util.AppAuthPref;
import otter.camera.util.AppLog;

/**
 * Fcm Notification
 *
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Notification channel id; the same id is used both to create the channel and to build each
     * notification, so the two must stay in step.
     */
    private static final String CHANNEL_ID = "shoot_invitations";
    String datapush;

    /**
     * Runs once for each message the service receives. The payload is expected to carry name and
     * id alongside camera_url, because each value is read with toString.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "##From: " + remoteMessage.getFrom());
        // Only pushes carrying a camera URL are handled.
        if (remoteMessage.getData().get("camera_url") != null) {

            AppAuthPref.setCamera_url(MyFirebaseMessagingService.this, remoteMessage.getData().get("camera_url").toString());
            AppAuthPref.setEventName(MyFirebaseMessagingService.this, remoteMessage.getData().get("name").toString());
            AppAuthPref.setEventId(MyFirebaseMessagingService.this, remoteMessage.getData().get("id").toString());
            // Stores the data map's text form, such as {camera_url=..., name=..., id=...}, rather
            // than a JSON string.
            AppAuthPref.setNotification(MyFirebaseMessagingService.this, remoteMessage.getData().toString());

            // A data-only message has no notification part, so it posts no notification.
            if (remoteMessage.getNotification() != null) {
                sendNotification(remoteMessage.getNotification().getBody());
            }
            AppLog.i("##Notification data  : " + remoteMessage.getData().toString());
            AppLog.i("##Camera URL  : " + remoteMessage.getData().get("camera_url").toString());

            Intent newEventIntent = new Intent("NewEventBroadcast");
            AppLog.i( "##Notification data on NewEventBroadcast: Push received ");
            newEventIntent.putExtra("datapush",remoteMessage.getData().toString());
            newEventIntent.putExtra( "todo","new_event" );
            sendBroadcast( newEventIntent );

        }
    }

    /**
     * Posts a notification with the push's body; a tap opens LoginActivity, clearing any
     * activities above it.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

        Resources res = getResources();
        // Request code 0 with FLAG_ONE_SHOT means the intent fires once. FLAG_IMMUTABLE keeps
        // receivers from altering it, and a mutability flag is required by apps targeting Android
        // 12 (API 31) or higher.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0 (API 26). Creating a channel whose id already
        // exists adds no duplicate, so repeating this call for each notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    res.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(res.getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Notification id 0 is reused, so a new push replaces the previous notification instead of
        // stacking beside it.
        notificationManager.notify(0, builder.build());
    }
}
