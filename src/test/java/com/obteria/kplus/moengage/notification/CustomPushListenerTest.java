/*
 * Feeds push message bundles straight into the listener registered with PushManager and checks
 * where each one ends up: the system notification, the MoEngage inbox, the app's stored
 * notifications and the unread count posted on the Otto bus. A background push is shown as a
 * notification whose tap and action intents all open the splash, and its posted id is stored. The
 * unread count is held back until an app activity reaches the foreground. A push that arrives
 * while the app is in the foreground only goes into the inbox, and silent pushes or pushes from
 * another sender are dropped. Each test starts with the stored notifications cleared and this
 * instance registered on the bus.
 */
package com.obteria.kplus.moengage.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.providers.MoEDataContract;
import com.moengage.push.PushManager;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.activity.ActivitySplash;
import com.obteria.kplus.nativereminder.ReminderInfoRepository;
import com.obteria.kplus.notificationDb.NotificationDetailsEntity;
import com.obteria.kplus.otto.OttoBusManager;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomPushListenerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects, in order, every count that the bus delivers to onUnread.
     */
    private final List<Integer> unreadCounts = new ArrayList<>();
    private NotificationManager notificationManager;

    /**
     * Otto calls this because setUp registers the test instance on the shared bus.
     */
    @Subscribe
    public void onUnread(UnReadMessage message) {
        unreadCounts.add(message.getCount());
    }

    @Before
    public void setUp() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notifications stored by earlier tests so the size checks start from zero.
        new ReminderInfoRepository(context).deleteAllNotifications();
        OttoBusManager.getInstance().register(this);
    }

    @After
    public void tearDown() {
        // The bus is a singleton, so without unregistering, this instance would keep receiving
        // counts in later tests.
        OttoBusManager.getInstance().unregister(this);
    }

    /**
     * Builds the smallest bundle the listener handles; the "push_from" value of "moengage" is what
     * marks it as a MoEngage push.
     */
    static Bundle push(String title, String alert) {
        Bundle extras = new Bundle();
        extras.putString("push_from", "moengage");
        extras.putString("gcm_title", title);
        extras.putString("gcm_alert", alert);
        return extras;
    }

    private void deliver(Bundle extras) {
        // Calls the listener directly, the same way a received message is handed to it, so no
        // messaging service is needed.
        PushManager.getInstance().getMessageListener().onMessageReceived(context, extras);
    }

    private int inboxSize() {
        // Counts the MoEngage inbox rows through its content provider; try-with-resources closes
        // the cursor.
        try (Cursor cursor = context.getContentResolver().query(MoEDataContract.MessageEntity.getContentUri(context), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private List<NotificationDetailsEntity> storedNotifications() throws InterruptedException {
        final List<NotificationDetailsEntity> stored = new ArrayList<>();
        // A one-element array lets the callback set a flag that waitFor can poll, because a lambda
        // can only capture effectively final locals.
        final boolean[] done = {false};
        new ReminderInfoRepository(context).fetchAllNotifications(list -> {
            stored.addAll(list);
            done[0] = true;
        });
        StandInBackend.waitFor(() -> done[0]);
        return stored;
    }

    @Test
    public void clearingTheRemindersKeepsTheStoredNotifications() throws Exception {
        // A background push adds one stored notification.
        deliver(push("Tonight", "The final starts at 20:00 on K+1"));
        assertEquals(1, storedNotifications().size());

        // Clearing reminders must leave the notification table alone, so the count stays at 1.
        new ReminderInfoRepository(context).clearAllReminder();
        assertEquals(1, storedNotifications().size());
    }

    @Test
    public void backgroundPushShowsNotificationOpeningSplashStoresItsIdAndCountsUnread() throws Exception {
        Bundle extras = push("Tonight", "The final starts at 20:00 on K+1");
        // Two actions are attached: one names a screen and one names none.
        extras.putString("gcm_actions", new JSONArray()
                .put(new JSONObject().put("action_title", "Watch").put("screen", "com.obteria.kplus.activity.ActivityMenu"))
                .put(new JSONObject().put("action_title", "Later")).toString());
        // No activity has started yet, so the push is handled as a background push.
        assertFalse(MoEHelper.isAppInForeground());

        deliver(extras);

        List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        // The listener appends a trailing space to the alert in the big text, while the intent
        // extra below keeps the alert as it was sent.
        assertEquals("The final starts at 20:00 on K+1 ", notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivitySplash.class.getName(), open.getComponent().getClassName());
        assertEquals("The final starts at 20:00 on K+1", open.getStringExtra("gcm_alert"));
        assertEquals(2, notification.actions.length);
        assertEquals("Watch", notification.actions[0].title.toString());
        // Both actions open the splash, even the one that names ActivityMenu as its screen.
        assertEquals(ActivitySplash.class.getName(), shadowOf(notification.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(ActivitySplash.class.getName(), shadowOf(notification.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());

        // The listener writes the id it posted under back into the same bundle, which links the
        // shown notification to the stored row.
        int postedId = extras.getInt("gcm_notification_id");
        assertEquals(notification, shadowOf(notificationManager).getNotification(postedId));
        List<NotificationDetailsEntity> stored = storedNotifications();
        assertEquals(1, stored.size());
        assertEquals(postedId, stored.get(0).getNotificationId());

        // The unread count waits on the bus until an activity of the app comes to the foreground.
        Thread.sleep(300);
        // The sleep and the looper drain give any delayed post time to run, and the count must
        // still be held back.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unreadCounts.isEmpty());
        StandInBackend.start();
        // Bringing the splash to the foreground releases the held count onto the bus.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        StandInBackend.waitFor(() -> !unreadCounts.isEmpty());
        // One unread message came from the single push.
        assertEquals(Integer.valueOf(1), unreadCounts.get(0));
    }

    @Test
    public void foregroundPushGoesOnlyToTheInboxAndSilentOrForeignPushesNowhere() throws Exception {
        StandInBackend.start();
        // Starting the splash puts the app in the foreground for the pushes that follow.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        assertTrue(MoEHelper.isAppInForeground());

        deliver(push("News", "New films this week"));
        Bundle silent = push("sync", "");
        silent.putString("gcm_notificationType", "silent");
        deliver(silent);
        Bundle foreign = push("other", "not from MoEngage");
        foreign.putString("push_from", "elsewhere");
        deliver(foreign);

        // No push is shown as a notification, only the normal foreground push reaches the inbox
        // and unread count, and none are stored.
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        assertEquals(1, inboxSize());
        assertEquals(1, MoEHelper.getInstance(context).getUnreadMessagesCount());
        assertTrue(storedNotifications().isEmpty());
    }
}
