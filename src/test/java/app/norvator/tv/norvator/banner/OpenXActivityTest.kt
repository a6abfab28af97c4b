/*
 * Drives the splash ad screen on Robolectric's paused main looper and checks its timing. At start
 * the logo is visible and the close button is hidden. The screen is still open after four seconds
 * of virtual time and finishes with RESULT_OK by the fifth.
 */
package app.norvator.tv.norvator.banner

import android.app.Activity
import android.os.Looper
import android.view.View
import com.obteria.kplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OpenXActivityTest {

    companion object {
        @JvmField @ClassRule
        val adServer = OpenXStandIn()
    }

    @Test
    fun theSplashAdShowsTheLogoUntilAnAdArrivesAndClosesWithOkWhenItsTimeoutHasPassed() {
        val activity = Robolectric.buildActivity(OpenXActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imageLogo).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.open_x_close_button).visibility)

        // Idling in two steps places the close between four and five seconds of looper time, and
        // no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
