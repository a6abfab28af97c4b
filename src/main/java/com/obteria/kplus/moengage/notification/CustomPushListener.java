package com.obteria.kplus.moengage.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.NotificationCompat;
import android.widget.RemoteViews;

import com.obteria.kplus.R;
import com.obteria.kplus.application.ApplicationKPlus;
import com.obteria.kplus.nativereminder.ReminderInfoRepository;
import com.obteria.kplus.notificationDb.NotificationDetailsEntity;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.ConfigurationProvider;
import com.moengage.pushbase.push.MoEngageNotificationUtils;
import com.moengage.pushbase.push.PushMessageListener;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MoEngage push listener that keeps the launcher badge in sync, records shown notification ids,
 * and routes every notification and action button through the splash activity.
 */
public class CustomPushListener extends PushMessageListener {

    private String TAG = CustomPushListener.class.getName();
    private static final int UPDATE_BADGE_COUNT = 1;
    /**
     * Created on the thread that builds the listener, so badge updates run on that thread's
     * looper, not the worker thread.
     */
    final Handler badgeCountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_BADGE_COUNT) {
                Context context = (Context) msg.obj;
                // The same unread count goes to the launcher badge and, through the event bus, to
                // in-app listeners.
                ShortcutBadger.applyCount(context, msg.arg1);
                UnReadMessage unReadMessage = new UnReadMessage();
                unReadMessage.setCount(msg.arg1);
                OttoBusManager.getInstance().postEvent(unReadMessage);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onPostNotificationReceived(Context context, Bundle extras) {
        super.onPostNotificationReceived(context, extras);
        // The badge is refreshed for every posted notification, before its id is stored.
        updateBadgeCount(context);
        // getInt returns 0 when the key is absent, so a bundle without an id still stores id 0;
        // only an explicit -1 is skipped.
        if (extras.getInt("gcm_notification_id") != -1) {
            NotificationDetailsEntity notificationDetailsEntity = new NotificationDetailsEntity();
            notificationDetailsEntity.setNotificationId(extras.getInt("gcm_notification_id"));
            ReminderInfoRepository reminderInfoRepository = new ReminderInfoRepository(ApplicationKPlus.getContext());
            reminderInfoRepository.insertNotification(notificationDetailsEntity);
        }

    }


    @Override
    public boolean isNotificationRequired(Context context, Bundle extras) {
        // The parent's result is ignored; pushes are shown only when they come from MoEngage, are
        // not silent, and the app is in the background.
        super.isNotificationRequired(context, extras);

        return MoEngageNotificationUtils.isFromMoEngagePlatform(extras) && !MoEngageNotificationUtils.isSilentPush(extras) && !MoEHelper.isAppInForeground();
    }

    @Override
    public NotificationCompat.Builder onCreateNotification(Context context, Bundle extras, ConfigurationProvider configurationProvider) {
        UtilityCommon.printBundle(extras);
        NotificationCompat.Builder builder = super.onCreateNotification(context, extras, configurationProvider);
        // On API 19 and lower the icons are set here explicitly.
        if (Build.VERSION.SDK_INT <= 19) {
            builder.setSmallIcon(R.drawable.ic_notification_new);
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.k_app_icon);
            builder.setLargeIcon(icon);
        }

        // Tapping the notification always opens the splash activity, whatever screen the payload
        // named.
        extras.putString("gcm_activityName", "com.obteria.kplus.activity.ActivitySplash");

        overRideScreenNameForActionButtons(extras);

        int notificationDisplayType = MoEngageNotificationUtils.getNotificationDisplayType(extras, context);

        // Display type 1 reuses the existing notification id, any other type takes the next one
        boolean updateExisting = notificationDisplayType == 1;


        // The stored id has to match the one the notification is posted with, so
        // onPostNotificationReceived can save it.
        if (!updateExisting) {
            extras.putInt("gcm_notification_id",
                    MoEngageNotificationUtils.getNotificationId(context, configurationProvider, updateExisting) + 1);
        } else {
            extras.putInt("gcm_notification_id",
                    MoEngageNotificationUtils.getNotificationId(context, configurationProvider, updateExisting));
        }

        // The trailing space is appended so the big text is never empty; a missing content text
        // shows up as "null ".
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(MoEngageNotificationUtils.getNotificationContentTextIfAny(extras) + " "));
        UtilityCommon.printBundle(extras);
        return builder;
    }


    /**
     * Points every action button that names a screen at the splash activity; buttons without a
     * "screen" key pass through unchanged.
     */
    private void overRideScreenNameForActionButtons(Bundle extras) {

        if (extras.containsKey("gcm_actions")) {

            JSONArray mJsonArray = new JSONArray();

            try {
                JSONArray jsonArray = new JSONArray(extras.getString("gcm_actions"));

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject actionButtonObject = jsonArray.getJSONObject(i);

                    if (actionButtonObject.has("screen")) {
                        actionButtonObject.put("screen", "com.obteria.kplus.activity.ActivitySplash");
                    }

                    // If parsing fails partway, only the buttons already copied survive, and an
                    // unparseable array is replaced by an empty "[]".
                    mJsonArray.put(actionButtonObject);
                }
            } catch (JSONException jsonex) {
                UtilityCommon.log(TAG, jsonex.getMessage());
            }

            extras.putString("gcm_actions", mJsonArray.toString());
            UtilityCommon.printBundle(extras);
        }
    }

    /**
     * The unread count is read on a new thread, and the result is handed back to badgeCountHandler
     * through a message.
     */
    private void updateBadgeCount(final Context context) {
        try {
            new Thread() {
                @Override
                public void run() {
                    int counter = MoEHelper.getInstance(context).getUnreadMessagesCount();
                    Message msg = badgeCountHandler.obtainMessage();
                    msg.what = UPDATE_BADGE_COUNT;
                    msg.obj = context;
                    msg.arg1 = counter;
                    badgeCountHandler.sendMessage(msg);

                }
            }.start();
        } catch (Exception e) {

        }
    }

    /**
     * Builds a custom RemoteViews layout from the "gcm_alert" and "gcm_title" extras.
     */
    private void setCustomNotificationLayout(NotificationCompat.Builder builder, Context context, Bundle extras) {

        RemoteViews customNotificationLayout = new RemoteViews(context.getPackageName(), R.layout.push_notification_layout);
        customNotificationLayout.setTextViewText(R.id.tv_push_notification_text, extras.getString("gcm_alert"));
        customNotificationLayout.setTextViewText(R.id.tv_push_notification_title, extras.getString("gcm_title"));
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(customNotificationLayout)
                .setContent(customNotificationLayout);
    }

    /**
     * Shows the full "gcm_alert" text as expandable big text under the "gcm_title" title.
     */
    private void setBigTextStyle(NotificationCompat.Builder builder, Context context, Bundle extras) {
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("gcm_alert")))
                .setContentTitle(extras.getString("gcm_title"));
    }

    @Override
    public void onNonMoEngageMessageReceived(Context context, Bundle payload) {
        super.onNonMoEngageMessageReceived(context, payload);
    }

    @Override
    public void onNotificationNotRequired(Context context, Bundle payload) {
        super.onNotificationNotRequired(context, payload);
    }
}
