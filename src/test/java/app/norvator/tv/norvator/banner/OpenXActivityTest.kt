package app.norvator.tv.norvator.banner

import android.app.Activity
import android.os.Looper
import android.view.View
import com.obteria.kplus.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.openx.OpenXStubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OpenXActivityTest {

    companion object {
        private lateinit var adServer: OpenXStubServer
        private var configuredUrl: String? = null

        @JvmStatic @BeforeClass
        fun startAdServer() {
            adServer = OpenXStubServer.start()
            configuredUrl = System.setProperty("openx.url", adServer.url())
        }

        @JvmStatic @AfterClass
        fun stopAdServer() {
            adServer.stop()
            configuredUrl?.let { System.setProperty("openx.url", it) } ?: System.clearProperty("openx.url")
        }
    }

    @Test
    fun theSplashAdShowsTheLogoUntilAnAdArrivesAndClosesWithOkWhenItsTimeoutHasPassed() {
        val activity = Robolectric.buildActivity(OpenXActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imageLogo).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.open_x_close_button).visibility)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
