/*
 * Sends hand-driven process lifecycle events to the application's app-state observer and checks
 * both what it reports and how notification blocking behaves. ON_START is expected to record an
 * app_state event with background "false", and ON_STOP one with "true". In the foreground,
 * isBlocked is true when the stored flag is false and false when it is true. In the background
 * isBlocked stays false whatever is stored.
 */
package app.norvator.tv.norvator.common

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.norvator.tv.norvator.ExApplication
import core.NotificationFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLifecycleListenerTest {

    // The process lifecycle the application adds the observer to, driven here by hand: the
    // process-wide owner attaches to the first Application of a test run only.
    private val process = object : LifecycleOwner {
        // LifecycleRegistry starts INITIALIZED and dispatches each handled event to its observers
        // synchronously.
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }

    /**
     * The background value of each app_state event, in the order recorded, so last() is the most
     * recent move.
     */
    private fun appStates() = ExApplication.statsProvider.events().filter { it.name == "app_state" }.map { it.params["background"] }

    @Test
    fun theAppsMovesAreReportedAndNotificationBlockingFollowsTheStoredState() {
        // The observer is added before ON_START so that it sees the move to started.
        process.registry.addObserver(ExApplication.component.appStateObserver())
        // The screen is the context passed to NotificationFilter.isBlocked throughout.
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        process.registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // Idling lets any work the observer posted to the main looper run before the events are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("false", appStates().last())

        val prefs = ExApplication.component.appSharedPrefs()
        prefs.setBlockingEnabled(false)
        assertTrue(NotificationFilter.isBlocked(screen.get()))
        prefs.setBlockingEnabled(true)
        assertFalse(NotificationFilter.isBlocked(screen.get()))

        // The screen stops first, as it would before the process moves to the background.
        screen.pause().stop()
        process.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("true", appStates().last())
        // In the background the stored state is not followed.
        prefs.setBlockingEnabled(false)
        assertFalse(NotificationFilter.isBlocked(screen.get()))
        screen.destroy()
    }
}
