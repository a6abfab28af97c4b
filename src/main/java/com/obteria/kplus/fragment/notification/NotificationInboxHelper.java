/*
 * Reads the messages stored by the MoEngage inbox through its content provider and hands them to a
 * caller-supplied callback, either as NotificationItemModel objects carrying each message's text
 * or as the row ids alone. Both lists are built synchronously on the calling thread before the
 * matching callback method runs. The static helpers below parse a raw message payload into a
 * JSONObject and pull out its received time, as a relative date string, and its image URL.
 */
package com.obteria.kplus.fragment.notification;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import androidx.annotation.Nullable;

import com.obteria.kplus.model.NotificationItemModel;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.moe.pushlibrary.providers.MoEDataContract;
import com.moengage.addon.inbox.InboxUtils;
import com.moengage.core.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class NotificationInboxHelper {
    Context mContext;

    public NotificationInboxHelper(Context context) {
        mContext = context;
    }

    /**
     * The callback's onSuccess is invoked exactly once, with the list that is fully built by then;
     * a null callback is rejected before any query runs.
     */
    public void getListOfNotifications(NotificationListCallback notificationListCallback) {
        if (notificationListCallback != null) {
            ArrayList<NotificationItemModel> messageList = getListOfNotification();
            notificationListCallback.onSuccess(messageList);
        } else
            throw new IllegalStateException("notification list callback should not be null");

    }

    public interface NotificationListCallback {
        void onSuccess(ArrayList<NotificationItemModel> messageList);
        void onGetIds(ArrayList<Long>mlist);
    }

    /**
     * Walks every row of the inbox table and wraps each row's "msg" payload text in a new item. On
     * an empty cursor, moveToFirst leaves no valid row, so the first read throws and the outer
     * catch returns the empty list; an error mid-scan returns the items collected so far.
     */
    private ArrayList<NotificationItemModel> getListOfNotification() {
        ArrayList<NotificationItemModel> mlist = new ArrayList<>();
        try {
            Uri CONTENT_URI = MoEDataContract.MessageEntity.getContentUri(mContext);
            Cursor c = mContext.getContentResolver().query(CONTENT_URI, null, null, null, null);
            if (c != null) {

                try {
                    c.moveToFirst();
                    do {
                        String payload = c.getString(c.getColumnIndex("msg"));

                        c.getString(c.getColumnIndex("msgclicked"));


                        NotificationItemModel item = new NotificationItemModel();

                        item.setMessage(InboxUtils.getMessage(payload));
                        mlist.add(item);
                    } while (c.moveToNext());
                } finally {
                    // Runs before the outer catch, so the cursor is closed even when a row fails
                    // to read.
                    c.close();
                }

            }
        } catch (Exception e) {

        }
        return mlist;
    }

    /**
     * Static counterpart that needs only a Context and reports results through onGetIds rather
     * than onSuccess.
     */
    public static void getListOfNotificationsIds(Context mContext, NotificationListCallback notificationListCallback) {
        if (notificationListCallback != null) {
            ArrayList<Long> messageList = getListOfNotificationIds(mContext);
            notificationListCallback.onGetIds(messageList);
        } else
            throw new IllegalStateException("notification list callback should not be null");

    }

    /**
     * Same scan and error handling as getListOfNotification, collecting only each row's "_id"
     * value.
     */
    private static ArrayList<Long> getListOfNotificationIds(Context mContext) {
        ArrayList<Long> mlist = new ArrayList<>();
        try {
            Uri CONTENT_URI = MoEDataContract.MessageEntity.getContentUri(mContext);
            Cursor c = mContext.getContentResolver().query(CONTENT_URI, null, null, null, null);
            if (c != null) {

                try {
                    c.moveToFirst();
                    do {
                        long id = c.getLong(c.getColumnIndex("_id"));
                        mlist.add(id);
                    } while (c.moveToNext());
                } finally {
                    c.close();
                }

            }
        } catch (Exception e) {

        }
        return mlist;
    }

    /**
     * Returns the string stored under the given key, or null, after logging, when the key is
     * missing or not a string.
     */
    @Nullable
    private String getActivity(JSONObject inboxExtras, String default_url) {
        String activity = null;
        try {
            activity = inboxExtras.getString(default_url);
        } catch (Exception e) {
            Logger.e("InboxUtils: getAction", e);
        }
        return activity;
    }

    /**
     * A payload that is not valid JSON makes getJSONObject return null, which is turned into an
     * IllegalArgumentException here.
     */
    public static String getTimeStamp(Context context, String payload, String dateFormat) {
        JSONObject data = getJSONObject(payload);
        if (data == null) {
            throw new IllegalArgumentException("Did not pass the expected payload");
        }
        return getTimeStamp(context, data, dateFormat);
    }

    public static String getTimeStamp(Context context, JSONObject data, String dateFormat) {
        String timeStamp = null;
        SimpleDateFormat format = new SimpleDateFormat(dateFormat, new Locale(UtilitySharedPreference.getSelectedLanguage()));

        try {
            // The stored value is taken as epoch milliseconds, so 0 would give 1970-01-01 before
            // being turned into relative display text.
            long receivedTime = data.getLong("MOE_MSG_RECEIVED_TIME");
            Date date = new Date(receivedTime);

            timeStamp = UtilityCommon.getRelativeTimeDisplayDate(context, date);

        } catch (Exception e) {
            Logger.e("InboxUtils: getTimeStamp", e);
        }
        // Null when the key is missing or the relative-date call fails.
        return timeStamp;
    }

    public static String getImageUrl(String payload) {
        JSONObject data = getJSONObject(payload);
        if (data == null) {
            throw new IllegalArgumentException("Did not pass the expected payload");
        }
        return getImageUrl(data);
    }

    private static String getImageUrl(JSONObject data) {
        // Defaults to the empty string, so a payload without "gcm_image_url" yields "" rather than
        // null.
        String message = "";
        try {
            if (data.has("gcm_image_url")) {
                message = data.getString("gcm_image_url");
            }
        } catch (Exception e) {
            Logger.e("InboxUtils: getMessage", e);
        }
        return message;
    }

    /**
     * Returns null instead of throwing on malformed or null input, leaving callers to decide how
     * to fail.
     */
    public static JSONObject getJSONObject(String data) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (Exception e) {
            Logger.e("InboxUtils: getJSONObject", e);
        }
        return jsonObject;
    }
}
