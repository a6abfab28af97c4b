// Stand-in for the MoEngage SDK's com.moengage.push.PushManager: holds the app's push listener.
package com.moengage.push;

import com.moengage.pushbase.push.PushMessageListener;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private PushMessageListener messageListener = new PushMessageListener();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void setMessageListener(PushMessageListener listener) {
        messageListener = listener;
    }

    public PushMessageListener getMessageListener() {
        return messageListener;
    }
}
