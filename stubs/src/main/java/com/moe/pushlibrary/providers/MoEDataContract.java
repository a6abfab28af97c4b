// Stand-in for the MoEngage SDK's com.moe.pushlibrary.providers.MoEDataContract: the address of
// the inbox message store (columns _id, msg, msgclicked, gtime). No provider serves it here.
package com.moe.pushlibrary.providers;

import android.content.Context;
import android.net.Uri;

public class MoEDataContract {

    public static class MessageEntity {
        public static Uri getContentUri(Context context) {
            return Uri.parse("content://" + context.getPackageName() + ".moengage.provider/messages");
        }
    }
}
