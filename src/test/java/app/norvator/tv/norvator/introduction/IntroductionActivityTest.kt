/*
 * Starts IntroductionActivity and drives its two bottom buttons through the pages, comparing the
 * texts exactly as shown, such as sg.ui.action.next. The right button advances until it reads
 * sg.ui.action.done, and the press after that closes the screen. On the first page the left button
 * skips: it closes the screen and records an introduction event with event skip. Starting the
 * screen is expected to request coarse location, and once the grant is delivered no rationale is
 * shown.
 */
package app.norvator.tv.norvator.introduction

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import app.norvator.tv.norvator.ExApplication
import com.obteria.kplus.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntroductionActivityTest {

    private fun start() = Robolectric.buildActivity(IntroductionActivity::class.java).setup().get()

    /**
     * Converts the text to a String so it compares equal to the expected literal.
     */
    private fun IntroductionActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Every click is followed by idling, so page changes posted to the main looper have been
     * applied before the next read.
     */
    private fun IntroductionActivity.click(id: Int) {
        findViewById<TextView>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun nextWalksThePagesToDoneAndTheStepAfterItClosesTheIntroduction() {
        val activity = start()
        assertEquals("sg.ui.action.skip", activity.text(R.id.left_button))
        assertEquals("sg.ui.action.next", activity.text(R.id.right_button))

        activity.click(R.id.right_button)
        // After one press of next, the left button changes from skip to back.
        assertEquals("sg.ui.account.error.btn.back", activity.text(R.id.left_button))
        activity.click(R.id.right_button)
        assertEquals("sg.ui.action.done", activity.text(R.id.right_button))
        // Reaching done does not close the screen; only the next press does.
        assertFalse(activity.isFinishing)

        activity.click(R.id.right_button)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun skipOnTheFirstPageClosesTheIntroductionAndIsTracked() {
        val activity = start()
        activity.click(R.id.left_button)

        assertTrue(activity.isFinishing)
        assertEquals("skip", ExApplication.statsProvider.events().last { it.name == "introduction" }.params["event"])
    }

    @Test
    fun theLocationPermissionIsAskedUntilGrantedAndTheGrantIsKept() {
        val activity = start()
        // The request was made while setup() ran, without any action from the test.
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions)

        // The result is delivered by hand with the request's own code and permissions, as the
        // system would answer it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertFalse(ExApplication.permissionComponent().shouldShowRationale())
    }
}
