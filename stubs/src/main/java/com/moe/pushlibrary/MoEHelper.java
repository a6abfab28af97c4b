// Stand-in for the MoEngage SDK's com.moe.pushlibrary.MoEHelper: no MoEngage server. It keeps the
// tracked events and user attributes in memory, knows whether an activity of the app is started,
// and counts the unread messages of the inbox store (MoEDataContract).
package com.moe.pushlibrary;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.moe.pushlibrary.providers.MoEDataContract;
import com.moengage.core.listeners.OnLogoutCompleteListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoEHelper {

    private static MoEHelper instance;

    private final Context context;
    private int startedActivities = 0;
    private final List<String> trackedEvents = new ArrayList<>();
    private final Map<String, Object> userAttributes = new HashMap<>();
    private OnLogoutCompleteListener logoutCompleteListener;

    private MoEHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity, Bundle state) {
                }

                public void onActivityStarted(Activity activity) {
                    startedActivities++;
                }

                public void onActivityResumed(Activity activity) {
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivityStopped(Activity activity) {
                    startedActivities = Math.max(0, startedActivities - 1);
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle state) {
                }

                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    public static synchronized MoEHelper getInstance(Context context) {
        // One per application (a new Application, as in each test run, gets a new one).
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MoEHelper(context);
        }
        return instance;
    }

    public static boolean isAppInForeground() {
        return instance != null && instance.startedActivities > 0;
    }

    public void trackEvent(String eventName, JSONObject attributes) {
        // Only records the name and attributes in memory, whereas MoEngage queues the event for
        // its servers.
        trackedEvents.add(eventName + " " + attributes);
    }

    public List<String> getTrackedEvents() {
        return trackedEvents;
    }

    public void setUniqueId(String uniqueId) {
        // Kept in memory under a fixed key, whereas MoEngage sends it to its servers as the user's
        // unique id.
        userAttributes.put("USER_ATTRIBUTE_UNIQUE_ID", uniqueId);
    }

    public void setUserAttribute(String name, String value) {
        userAttributes.put(name, value);
    }

    public void logoutUser() {
        userAttributes.clear();
        if (logoutCompleteListener != null) {
            logoutCompleteListener.logoutComplete();
        }
    }

    public void setOnLogoutCompleteListener(OnLogoutCompleteListener listener) {
        logoutCompleteListener = listener;
    }

    /** Messages of the inbox store not yet clicked. */
    public int getUnreadMessagesCount() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MoEDataContract.MessageEntity.getContentUri(context), null,
                    "msgclicked = 0", null, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (RuntimeException e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Marks a message of the inbox store as clicked. */
    public static void setMessageClicked(Context context, long id) {
        ContentValues values = new ContentValues();
        values.put("msgclicked", 1);
        try {
            context.getContentResolver().update(MoEDataContract.MessageEntity.getContentUri(context), values, "_id = ?",
                    new String[]{String.valueOf(id)});
        } catch (RuntimeException ignored) {
        }
    }
}
