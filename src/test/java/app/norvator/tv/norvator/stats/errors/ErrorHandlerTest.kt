package app.norvator.tv.norvator.stats.errors

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.startup.InitializationProvider
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.common.BackoffOSDData
import app.norvator.tv.norvator.no_connection.NoConnectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The error observer the app registers on the process lifecycle, acting on the screen in front. */
@RunWith(RobolectricTestRunner::class)
class ErrorHandlerTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startProviders() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    private fun loseNetwork() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork!!
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onLost(network) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun shownMessage(): String {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        return dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    @Test
    fun losingTheNetworkOpensTheNoConnectionScreenOnceOnly() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        loseNetwork()
        assertEquals(NoConnectionActivity::class.java.name, shadowOf(screen.get()).nextStartedActivity.component!!.className)
        screen.pause().stop()

        // On the no-connection screen itself no second one opens.
        val noConnection = Robolectric.buildActivity(NoConnectionActivity::class.java).setup()
        loseNetwork()
        assertNull(shadowOf(noConnection.get()).nextStartedActivity)
        assertNull(shadowOf(app).nextStartedActivity)
        noConnection.pause().stop().destroy()
        screen.destroy()
    }

    @Test
    fun aBackoffShowsItsCountdown() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        ExApplication.component.backoffEvent().publish(BackoffOSDData("sg.ui.error.backoff", 5))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("sg.ui.error.backoff\n5", shownMessage())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("sg.ui.error.backoff\n3", shownMessage())
        screen.pause().stop().destroy()
    }

    @Test
    fun fullStorageShowsItsMessageUntilRetried() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val fullStorage = ExApplication.component.fullStorageEvent()
        fullStorage.publish(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("sg.ui.download.error.storage.full", shownMessage())

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(fullStorage.value)
        screen.pause().stop().destroy()
    }
}
