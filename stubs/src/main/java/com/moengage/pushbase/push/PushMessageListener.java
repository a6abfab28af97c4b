// Stand-in for the MoEngage SDK's com.moengage.pushbase.push.PushMessageListener: handles one
// push payload (a Bundle): asks whether to show it, builds and posts the notification (opening the
// activity named by gcm_activityName with the payload), then reports it received. The app
// overrides the steps.
package com.moengage.pushbase.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.moengage.core.ConfigurationProvider;

public class PushMessageListener {

    private final ConfigurationProvider configurationProvider = new ConfigurationProvider();

    /** Handles a push payload the way the SDK does when one arrives. */
    public final void onMessageReceived(Context context, Bundle extras) {
        if (!MoEngageNotificationUtils.isFromMoEngagePlatform(extras)) {
            onNonMoEngageMessageReceived(context, extras);
            return;
        }
        if (!isNotificationRequired(context, extras)) {
            onNotificationNotRequired(context, extras);
            return;
        }
        NotificationCompat.Builder builder = onCreateNotification(context, extras, configurationProvider);
        String activityName = extras.getString("gcm_activityName");
        if (activityName != null) {
            Intent open = new Intent().setClassName(context, activityName).putExtras(extras);
            builder.setContentIntent(PendingIntent.getActivity(context, extras.getInt("gcm_notification_id"), open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("moe_default_channel", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(extras.getInt("gcm_notification_id", configurationProvider.getNotificationId()), builder.build());
        onPostNotificationReceived(context, extras);
    }

    public boolean isNotificationRequired(Context context, Bundle extras) {
        return !MoEngageNotificationUtils.isSilentPush(extras);
    }

    public NotificationCompat.Builder onCreateNotification(Context context, Bundle extras, ConfigurationProvider provider) {
        return new NotificationCompat.Builder(context, "moe_default_channel")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(extras.getString("gcm_title"))
                .setContentText(extras.getString("gcm_alert"))
                .setAutoCancel(true);
    }

    protected void onPostNotificationReceived(Context context, Bundle extras) {
    }

    public void onNonMoEngageMessageReceived(Context context, Bundle payload) {
    }

    public void onNotificationNotRequired(Context context, Bundle payload) {
    }
}
