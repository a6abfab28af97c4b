// Stand-in for the MoEngage SDK's com.moe.pushlibrary.providers.MoEDataContract: the address of
// the inbox message store (columns _id, gtime, msg, msgclicked), served by MoEProvider.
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
