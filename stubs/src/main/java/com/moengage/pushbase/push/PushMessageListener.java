// Stand-in for the MoEngage SDK's com.moengage.pushbase.push.PushMessageListener: handles one
// push payload (a Bundle) handed to onMessageReceived: keeps a MoEngage message in the inbox store
// (MoEDataContract), asks whether to show it, builds the notification (the app may override the
// step), opens the activity named by "gcm_activityName" on a tap, adds the "gcm_actions" buttons,
// posts it under "gcm_notification_id", then reports it received.
package com.moengage.pushbase.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.moe.pushlibrary.providers.MoEDataContract;
import com.moengage.core.ConfigurationProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageListener {

    private static final String CHANNEL_ID = "moe_default_channel";
    private final ConfigurationProvider configurationProvider = new ConfigurationProvider();

    /** Handles a push payload the way the SDK does when one arrives. */
    public final void onMessageReceived(Context context, Bundle extras) {
        if (!MoEngageNotificationUtils.isFromMoEngagePlatform(extras)) {
            onNonMoEngageMessageReceived(context, extras);
            return;
        }
        if (!MoEngageNotificationUtils.isSilentPush(extras)) {
            addToInbox(context, extras);
        }
        if (!isNotificationRequired(context, extras)) {
            onNotificationNotRequired(context, extras);
            return;
        }
        NotificationCompat.Builder builder = onCreateNotification(context, extras, configurationProvider);
        int id = extras.getInt("gcm_notification_id", configurationProvider.getNotificationId());
        builder.setContentIntent(activityIntent(context, id, extras.getString("gcm_activityName"), extras));
        addActionButtons(context, builder, id, extras);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "General", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, builder.build());
        onPostNotificationReceived(context, extras);
    }

    public boolean isNotificationRequired(Context context, Bundle extras) {
        return !MoEngageNotificationUtils.isSilentPush(extras);
    }

    public NotificationCompat.Builder onCreateNotification(Context context, Bundle extras, ConfigurationProvider provider) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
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

    /** Stores the payload (as JSON, with its receipt time) as an unread inbox message. */
    private static void addToInbox(Context context, Bundle extras) {
        long now = System.currentTimeMillis();
        JSONObject payload = new JSONObject();
        try {
            for (String key : extras.keySet()) {
                payload.put(key, JSONObject.wrap(extras.get(key)));
            }
            payload.put("MOE_MSG_RECEIVED_TIME", now);
        } catch (JSONException ignored) {
        }
        ContentValues values = new ContentValues();
        values.put("gtime", now);
        values.put("msg", payload.toString());
        values.put("msgclicked", 0);
        context.getContentResolver().insert(MoEDataContract.MessageEntity.getContentUri(context), values);
    }

    /** One button per "gcm_actions" entry: its "action_title", opening the activity its "screen" names. */
    private static void addActionButtons(Context context, NotificationCompat.Builder builder, int id, Bundle extras) {
        if (extras.getString("gcm_actions") == null) {
            return;
        }
        try {
            JSONArray actions = new JSONArray(extras.getString("gcm_actions"));
            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = actions.getJSONObject(i);
                String screen = action.optString("screen", extras.getString("gcm_activityName"));
                builder.addAction(0, action.optString("action_title"), activityIntent(context, id * 10 + i + 1, screen, extras));
            }
        } catch (JSONException ignored) {
        }
    }

    private static PendingIntent activityIntent(Context context, int requestCode, String activityName, Bundle extras) {
        Intent intent = activityName == null ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, activityName);
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtras(extras);
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
