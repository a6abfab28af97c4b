/*
 * Runs the component's error observer under a lifecycle of the test's own and checks what it does
 * on the screen in front. A lost network opens the no-connection screen, but never on top of
 * itself. A backoff answer shows a message with a countdown in seconds. A full-storage event shows
 * its message until the dialog's button clears it.
 */
package app.norvator.tv.norvator.stats.errors

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.TvApiStandIn
import app.norvator.tv.norvator.no_connection.NoConnectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import kotlin.concurrent.thread

/** The error observer the component hands out, acting on the screen in front. */
@RunWith(RobolectricTestRunner::class)
class ErrorHandlerTest {

    companion object {
        @JvmField @ClassRule
        val standIn = TvApiStandIn()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The app registers the component's error observer on the process lifecycle; that lifecycle outlives each
     * test's application, so here the observer follows a lifecycle of its own, started and resumed like the app's.
     */
    @Before
    fun appInForeground() {
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override val lifecycle: Lifecycle get() = registry
        }
        // The observer is added before the state is raised to RESUMED, so it receives every
        // lifecycle event up to resumed.
        owner.registry.addObserver(ExApplication.component.errorObserver())
        owner.registry.currentState = Lifecycle.State.RESUMED
    }

    private fun loseNetwork() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork!!
        // Iterates over a copy of the registered callbacks, so callbacks that register or
        // unregister while handling onLost do not disturb the loop.
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onLost(network) }
        // Work posted by the callbacks runs before the caller checks for started activities or
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads the message text of the most recent dialog; it fails if the latest dialog is not an
     * AlertDialog.
     */
    private fun shownMessage(): String {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        return dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    @Test
    fun losingTheNetworkOpensTheNoConnectionScreenOnceOnly() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        loseNetwork()
        // nextStartedActivity also removes the intent it returns, so later checks only see newer
        // starts.
        assertEquals(NoConnectionActivity::class.java.name, shadowOf(screen.get()).nextStartedActivity.component!!.className)
        screen.pause().stop()

        // On the no-connection screen itself no second one opens.
        val noConnection = Robolectric.buildActivity(NoConnectionActivity::class.java).setup()
        loseNetwork()
        assertNull(shadowOf(noConnection.get()).nextStartedActivity)
        // Starts made from the application context are checked too, not only those from the
        // activity.
        assertNull(shadowOf(app).nextStartedActivity)
        noConnection.pause().stop().destroy()
        screen.destroy()
    }

    @Test
    fun aTvApiBackoffShowsItsCountdown() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        TvApiStandIn.signIn("backoff-token")
        // The stand-in answers this session's calls 503 with a backoff of 5 seconds.
        thread { runCatching { ExApplication.dependencies.tvApi().settings() } }.join()
        // Signs out again once the backoff has been raised.
        TvApiStandIn.signIn(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("sg.ui.error.backoff\n5", shownMessage())

        // Two seconds later the countdown has gone from 5 to 3, one step per second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("sg.ui.error.backoff\n3", shownMessage())
        screen.pause().stop().destroy()
    }

    @Test
    fun fullStorageShowsItsMessageUntilRetried() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val fullStorage = ExApplication.component.fullStorageEvent()
        // publish(true) marks storage as full; the dialog shows once the looper is idled.
        fullStorage.publish(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("sg.ui.download.error.storage.full", shownMessage())

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The positive button puts the event's value back to false.
        assertFalse(fullStorage.value)
        screen.pause().stop().destroy()
    }
}
