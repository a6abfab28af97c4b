// Stand-in for the MoEngage inbox add-on's com.moengage.addon.inbox.InboxUtils: reads the fields
// of a stored push message (its JSON payload) and its clicked flag.
package com.moengage.addon.inbox;

import android.database.Cursor;

import org.json.JSONObject;

public class InboxUtils {

    public static String getMessage(String payload) {
        return field(payload, "gcm_alert");
    }

    public static String getTitle(String payload) {
        return field(payload, "gcm_title");
    }

    public static boolean isClicked(Cursor cursor) {
        int index = cursor.getColumnIndex("msgclicked");
        return index >= 0 && cursor.getInt(index) == 1;
    }

    private static String field(String payload, String name) {
        try {
            return new JSONObject(payload).optString(name, "");
        } catch (Exception e) {
            return "";
        }
    }
}
