/*
 * Tests PickMixPinActivity with a signed-in session. The screen shows its title and checks the
 * account PIN, submitting when four digits are typed. The right PIN finishes it with RESULT_OK. A
 * wrong one shows the incorrect-PIN error, hides the progress bar and keeps the screen open.
 */
package app.norvator.tv.norvator.pick_mix

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.norvator.tv.norvator.TvApiStandIn
import app.norvator.tv.norvator.TvApiStandIn.Companion.awaitMain
import com.obteria.kplus.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PickMixPinActivityTest {

    companion object {
        @JvmField @ClassRule
        val tvApi = TvApiStandIn()
    }

    @After
    fun signOut() = TvApiStandIn.signOut()

    /**
     * The session is signed in before each test, because the PIN check needs an account.
     */
    @Before
    fun signIn() = TvApiStandIn.signIn("session-token-1")

    @Test
    fun theAccountPinConfirmsTheChange() {
        val activity = Robolectric.buildActivity(PickMixPinActivity::class.java).setup().get()
        assertEquals("sg.ui.pickandmix.title", activity.title.toString())

        // Setting four digits triggers the check without any button.
        activity.findViewById<EditText>(R.id.pin).setText("1234")
        awaitMain { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aWrongPinShowsTheErrorAndStays() {
        val activity = Robolectric.buildActivity(PickMixPinActivity::class.java).setup().get()
        val error = activity.findViewById<TextView>(R.id.error)

        activity.findViewById<EditText>(R.id.pin).setText("4321")
        awaitMain { error.visibility == View.VISIBLE }

        assertEquals("sg.ui.pin.status.incorrect", error.text.toString())
        // The progress bar is hidden again after the refusal, so the user can retry.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_bar).visibility)
        assertFalse(activity.isFinishing)
    }
}
