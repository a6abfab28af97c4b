/*
 * Feeds data-only RemoteMessages straight to MyFirebaseMessagingService.onMessageReceived and
 * checks the result for each kind of message. A session refresh reaches the broadcast map without
 * a notification. A reminder becomes a notification. A marketing message is stored for the inbox
 * without one. A message with title, body and action link opens ActivitySplash when the app is not
 * in the foreground. A live screen that has blocked notifications suppresses pushed reminders.
 */
package app.norvator.tv.norvator.fcm

import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import app.norvator.tv.norvator.ExApplication
import com.google.firebase.messaging.RemoteMessage
import app.norvator.tv.norvator.model.login.EmarsysCredentials
import com.obteria.kplus.activity.ActivitySplash
import core.NotificationFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {

    /**
     * create() runs onCreate only; the service is never started, because messages are delivered by
     * calling onMessageReceived directly.
     */
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    /**
     * Builds a message from the given data pairs alone, then idles the main looper so anything the
     * service posted has run before the checks.
     */
    private fun receive(vararg data: Pair<String, String>) {
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(mapOf(*data)).build())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A getter, so each use reads the notifications posted so far rather than a snapshot.
     */
    private val notifications
        get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .allNotifications

    @Test
    fun aSilentRefreshIsPassedToTheScreensThatWatchIt() {
        receive("no" to "session")
        // The sessionChanged entry's value holds an intent whose action matches the key, which
        // shows the refresh reached the screens watching it.
        assertEquals("sessionChanged",
            ExApplication.component.broadcastIntentMap().map.getValue("sessionChanged").value?.action)
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun aReminderIsShownAsANotification() {
        // The l value has three underscore-separated parts, and the notification's when is
        // expected to equal the middle one.
        receive("p" to "Football Live", "ch" to "Sport 1", "l" to "20_1768026600000_1768033800000")

        val reminder = notifications.single()
        assertEquals("Football Live", shadowOf(reminder).contentTitle)
        assertEquals("Sport 1", shadowOf(reminder).contentText)
        assertEquals(1768026600000L, reminder.`when`)
    }

    @Test
    fun aScreenThatBlocksNotificationsDropsPushedMessages() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        // Blocking is tied to this screen, which stays alive while the message arrives and is
        // destroyed only afterwards.
        NotificationFilter.block(screen.get())

        receive("p" to "Football Live", "ch" to "Sport 1", "l" to "20_1768026600000_1768033800000")

        assertTrue(notifications.isEmpty())
        screen.pause().stop().destroy()
    }

    @Test
    fun aMarketingMessageIsKeptForTheUsersInboxWithoutANotification() {
        // Credentials are set first. The ems_msg entry routes the message to the stored messages,
        // where its title is expected.
        ExApplication.component.emarsysHelper().credentials = EmarsysCredentials("app-1", 3)
        receive("ems_msg" to "true", "title" to "New on demand")

        assertEquals("New on demand", ExApplication.component.emarsysHelper().messages.single()["title"])
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun aNotificationForTheAppInTheBackgroundOpensTheAppAtItsLink() {
        val activityManager = RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // An empty process list makes the app look as though it is not in the foreground, so the
        // message is expected to become a notification.
        shadowOf(activityManager).setProcesses(emptyList())

        receive("title" to "Tonight", "body" to "The final, live", "notificationActionUrl" to "kplus://live/ch1")

        val notification = notifications.single()
        assertEquals("Tonight", shadowOf(notification).contentTitle)
        // savedIntent is the intent wrapped by the PendingIntent, read through its shadow without
        // sending it; the link travels as the notificationAction extra.
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(ActivitySplash::class.java.name, opened.component?.className)
        assertEquals("kplus://live/ch1", opened.getStringExtra("notificationAction"))
    }
}
