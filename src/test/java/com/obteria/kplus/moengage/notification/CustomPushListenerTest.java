package com.obteria.kplus.moengage.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.moengage.push.PushManager;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.activity.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomPushListenerTest {

    private static Bundle push() {
        Bundle extras = new Bundle();
        extras.putString("push_from", "moengage");
        extras.putString("gcm_title", "Tonight");
        extras.putString("gcm_alert", "The match starts at 20:00");
        extras.putString("DLDATA", "{\"ScreenName\":\"BROADCAST\"}");
        return extras;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushInBackgroundIsShownAndOpensTheSplashWithItsPayload() {
        Context context = RuntimeEnvironment.getApplication();
        PushManager.getInstance().getMessageListener().onMessageReceived(context, push());

        assertEquals(1, shadowOf(notifications()).size());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivitySplash.class.getName(), open.getComponent().getClassName());
        assertEquals("moengage", open.getStringExtra("push_from"));
        assertEquals("{\"ScreenName\":\"BROADCAST\"}", open.getStringExtra("DLDATA"));
    }

    @Test
    public void pushWhileTheAppIsInForegroundIsNotShown() throws Exception {
        StandInBackend.start();
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();

        PushManager.getInstance().getMessageListener().onMessageReceived(RuntimeEnvironment.getApplication(), push());

        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        splash.pause().stop().destroy();
    }
}
