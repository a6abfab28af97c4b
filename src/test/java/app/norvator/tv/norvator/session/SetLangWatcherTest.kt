/*
 * Sends the app to the background and brings it back, then counts how often
 * ExApplication.recreateStamp changed. With a session token, the language from the settings call
 * must be applied exactly once, both in LocaleManager and in the resources' configuration. Without
 * a token, nothing is reloaded and no language is stored.
 */
package app.norvator.tv.norvator.session

import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.TvApiStandIn
import data.TvApiSession
import locale.LocaleManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SetLangWatcherTest {

    companion object {
        @JvmField @ClassRule
        val standIn = TvApiStandIn()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    // On a device the manifest's startup provider starts ProcessLifecycleOwner; Robolectric creates
    // providers only when asked.
    @Before
    fun startProviders() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    /** The app goes to the background and comes back; returns how often screens were marked stale. */
    private fun backgroundAndBack(): Int {
        val stamp = ExApplication.recreateStamp
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        first.pause().stop()
        // Advancing the clock by two seconds lets the process lifecycle's delayed stop pass, so
        // the app counts as in the background before the second activity starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        // The language check runs on a background dispatcher: wait for it to settle.
        val deadline = System.currentTimeMillis() + 3_000
        while (ExApplication.recreateStamp == stamp && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // A short extra wait after the first change, so a second, duplicate reload would still be
        // counted.
        Thread.sleep(100)
        second.pause().stop().destroy()
        first.destroy()
        return ExApplication.recreateStamp - stamp
    }

    @Test
    fun aLanguageChangedInTheSettingsIsAppliedWhenTheAppReturns() {
        // Only a session token is set; the language asserted below comes from the settings call
        // made for it.
        TvApiSession(app).token = "session-token-1"

        assertEquals(1, backgroundAndBack())
        assertEquals("vi", LocaleManager.language(app))
        assertEquals("vi", app.resources.configuration.locales[0].language)
    }

    @Test
    fun withoutASessionNothingIsReloaded() {
        assertEquals(0, backgroundAndBack())
        assertNull(LocaleManager.language(app))
    }
}
