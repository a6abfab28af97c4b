// Stand-in for the MoEngage SDK's com.moengage.pushbase.push.MoEngageNotificationUtils: reads
// the fields of a MoEngage push payload (a Bundle).
package com.moengage.pushbase.push;

import android.content.Context;
import android.os.Bundle;

import com.moengage.core.ConfigurationProvider;

public class MoEngageNotificationUtils {

    /** Display types: one notification kept (each push replaces it), or one per push (the default). */
    public static final int NOTIFICATION_TYPE_SINGLE_ALIVE = 1;
    public static final int NOTIFICATION_TYPE_MULTIPLE_ALIVE = 2;

    public static boolean isFromMoEngagePlatform(Bundle extras) {
        return extras != null && "moengage".equals(extras.getString("push_from"));
    }

    public static boolean isSilentPush(Bundle extras) {
        return extras != null && "silent".equals(extras.getString("gcm_notificationType"));
    }

    public static int getNotificationDisplayType(Bundle extras, Context context) {
        // Fixed here, both arguments ignored, unlike the SDK, whose method picks the type from
        // them.
        return NOTIFICATION_TYPE_MULTIPLE_ALIVE;
    }

    public static int getNotificationId(Context context, ConfigurationProvider provider, boolean updateExisting) {
        if (!updateExisting) {
            provider.setNotificationId(provider.getNotificationId() + 1);
        }
        return provider.getNotificationId();
    }

    public static String getNotificationContentTextIfAny(Bundle extras) {
        return extras == null ? null : extras.getString("gcm_alert");
    }
}
