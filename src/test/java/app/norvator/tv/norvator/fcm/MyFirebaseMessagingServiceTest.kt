package app.norvator.tv.norvator.fcm

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import app.norvator.tv.norvator.ExApplication
import com.google.firebase.messaging.RemoteMessage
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

    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    private fun receive(vararg data: Pair<String, String>) {
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(mapOf(*data)).build())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private val notifications
        get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .allNotifications

    @Test
    fun aSilentRefreshIsPassedToTheScreensThatWatchIt() {
        receive("no" to "session")
        assertEquals("sessionChanged",
            ExApplication.component.broadcastIntentMap().map.getValue("sessionChanged").value?.action)
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun aReminderIsShownAsANotification() {
        receive("p" to "Football Live", "ch" to "Sport 1", "l" to "20_1768026600000_1768033800000")

        val reminder = notifications.single()
        assertEquals("Football Live", shadowOf(reminder).contentTitle)
        assertEquals("Sport 1", shadowOf(reminder).contentText)
        assertEquals(1768026600000L, reminder.`when`)
    }

    @Test
    fun aScreenThatBlocksNotificationsDropsPushedMessages() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        NotificationFilter.block(screen.get())

        receive("p" to "Football Live", "ch" to "Sport 1", "l" to "20_1768026600000_1768033800000")

        assertTrue(notifications.isEmpty())
        screen.pause().stop().destroy()
    }
}
