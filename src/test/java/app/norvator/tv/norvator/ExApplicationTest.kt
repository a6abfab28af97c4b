/*
 * Robolectric tests of the application's process-wide behaviour. They cover building its
 * dependency graph, tracking the started activity and its screen events, opening the login on a
 * re-login broadcast, and recreating activities whose stamp is stale. Before each test, the
 * backend stub starts, the app config is loaded from a stub file, and LocalBroadcastManager and
 * the redirect flag are cleared, since all of these outlive a single test. Screens are started
 * through start(), which pauses the screen in front as a device would. closeScreens tears them
 * down newest first.
 */
package app.norvator.tv.norvator

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.robolectric.RuntimeEnvironment
import app.norvator.tv.norvator.login.LoginActivity
import com.obteria.kplus.activity.ActivitySplash
import com.obteria.kplus.model.api.get.app.config.direct.GetAppConfigDirect
import com.obteria.kplus.session.SessionManager
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import analytics.AnalyticsHost
import player.PlayerSetup
import ui.NoReloginScreen

@RunWith(RobolectricTestRunner::class)
class ExApplicationTest {

    /**
     * Has neither the opt-out nor analytics, so it is the default case for re-login.
     */
    class PlainScreen : Activity()

    /**
     * Implements the marker that exempts a screen from re-login.
     */
    class OptedOutScreen : Activity(), NoReloginScreen

    /**
     * Reports "home" as its screen name, which the screen event must carry.
     */
    class TrackedScreen : Activity(), AnalyticsHost {
        override fun getScreenName() = "home"
    }

    private val app: ExApplication get() = RuntimeEnvironment.getApplication() as ExApplication

    /**
     * Every started screen, oldest first, so that teardown can reverse the order.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    private fun <T : Activity> start(cls: Class<T>): T {
        // The screen in front is paused when another one comes up, as on a device.
        controllers.lastOrNull()?.pause()
        return Robolectric.buildActivity(cls).setup().also { controllers += it }.get()
    }

    @Before
    fun resetRelogin() {
        com.obteria.kplus.StandInBackend.start()
        // The mobile app's screens (its splash is exempt from the re-login) read the app's config.
        SessionManager.getInstance().setAppConfigDirect(
            Gson().fromJson(java.io.File("../stubs/backend/config.json").readText(), GetAppConfigDirect::class.java))
        // Must come before any broadcast in the test; otherwise a receiver left by an earlier test
        // could open a second login.
        resetLocalBroadcasts()
        // The flag is static, so one left true by another test would block every re-login here.
        ExApplication.redirectIsBeingHandled = false
    }

    @After
    fun closeScreens() {
        // Only the front screen is resumed; start() already paused the others.
        controllers.lastOrNull()?.pause()
        // Torn down newest first, as a back stack unwinds.
        controllers.reversed().forEach { it.stop().destroy() }
    }

    @Test
    fun onCreateBuildsTheGraphAndTracksActivities() {
        assertNotNull(ExApplication.component)
        assertSame(ExApplication.component.dataProvider(), ExApplication.dependencies)
        // The player's user agent is the app name and a version, joined by a slash.
        assertEquals(app.getString(com.obteria.kplus.R.string.app_name) + "/11.3.101", PlayerSetup.settings.userAgent)

        val activity = start(TrackedScreen::class.java)
        // The application and the graph's holder must both point at the same started activity.
        assertSame(activity, app.currentStartedActivity)
        assertSame(activity, ExApplication.component.currentActivityHolder().activity)
        // single fails unless exactly one screen event was recorded; it must carry the screen's
        // name and class name.
        assertEquals(mapOf("name" to "home", "activity" to "TrackedScreen"),
            ExApplication.statsProvider.events().single { it.name == "screen" }.params)
    }

    private fun sendRelogin() {
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("re-login"))
        // Idling the main looper delivers the broadcast before the test checks for a started
        // activity.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun reloginOpensTheLoginOnTheForegroundActivity() {
        val activity = start(PlainScreen::class.java)
        sendRelogin()

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, started.intent.component?.className)
        // The login is started for a result, with request code 1.
        assertEquals(1, started.requestCode)
        // The flag stays set after the redirect, and that is what stops the second redirect below.
        assertTrue(ExApplication.redirectIsBeingHandled)

        // A second broadcast while the first re-login is handled opens nothing more.
        sendRelogin()
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun reloginSkipsSplashAndExemptScreens() {
        // A plain screen below the exempt one must not get the redirect instead.
        val below = start(PlainScreen::class.java)
        // Each exempt screen is put in front in turn and receives the broadcast.
        for (screen in listOf(ActivitySplash::class.java, OptedOutScreen::class.java, LoginActivity::class.java)) {
            val activity = start(screen)
            sendRelogin()
            // (the splash goes on to the menu by itself: only the login counts here)
            val login = LoginActivity::class.java.name
            // Class names are compared because the splash may start another screen on its own.
            assertNotEquals(login, shadowOf(activity).nextStartedActivityForResult?.intent?.component?.className)
            assertNull(shadowOf(below).nextStartedActivityForResult)
        }
        // No redirect happened at all, so the flag was never set.
        assertFalse(ExApplication.redirectIsBeingHandled)
    }

    @Test
    fun recreateIfStaleRecreatesOnlyAStaleActivity() {
        val created = mutableListOf<Activity>()
        // Counts onCreate calls for every activity, to see whether a recreation happened.
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { created += activity }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        val activity = start(PlainScreen::class.java)
        // A stamp taken now is current, so the first check must find nothing stale.
        val stamp = ExApplication.recreateStamp
        // This cache entry shows whether recreation also cleared the session cache.
        ExApplication.component.sessionCache().put("key", "value")

        // With a fresh stamp the check returns false, no new activity is created, and the cache
        // keeps its entry.
        assertFalse(ExApplication.recreateIfStale(activity, stamp))
        // Any recreation would run from the main looper, so it is idled before counting.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, created.size)
        assertEquals("value", ExApplication.component.sessionCache().get<String>("key"))

        // Marks every earlier stamp stale; the same stamp then triggers recreation, a second
        // onCreate and an emptied cache.
        ExApplication.recreateSuspendedActivities()
        assertTrue(ExApplication.recreateIfStale(activity, stamp))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, created.size)
        assertNull(ExApplication.component.sessionCache().get<String>("key"))
    }
}
