/*
 * Tests the pairing-code login screen against TvApiStandIn. Typing into the code field submits by
 * itself once four digits are present, so no button is clicked. The right code "4321" stores
 * "session-token-1" in TvApiSession, finishes with RESULT_OK and runs the app's logged-in
 * handling. A wrong code shows an error on the pin layout and keeps the screen open.
 */
package app.norvator.tv.norvator.login.login_types.norvator

import android.app.Activity
import android.widget.EditText
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.TvApiStandIn
import com.google.android.material.textfield.TextInputLayout
import com.obteria.kplus.R
import data.TvApiSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DigitLoginActivityTest {

    companion object {
        @JvmField @ClassRule
        val standIn = TvApiStandIn()
    }

    /**
     * The getter builds a new TvApiSession on every access, so each read sees the stored token
     * rather than a cached copy.
     */
    private val session get() = TvApiSession(RuntimeEnvironment.getApplication())

    @Before
    fun loggedOut() {
        session.token = null
    }

    @Test
    fun theFourthDigitOfTheRightCodeLogsInAndClosesTheScreen() {
        val stamp = ExApplication.recreateStamp
        // This is set to true beforehand so that the test can see the successful login reset it.
        ExApplication.redirectIsBeingHandled = true
        val activity = Robolectric.buildActivity(DigitLoginActivity::class.java).setup().get()

        activity.findViewById<EditText>(R.id.pairing_code_edit_text).setText("4321")
        TvApiStandIn.awaitMain { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("session-token-1", session.token)
        // ExApplication.onLoggedIn: a later re-login may open the login again, screens reload.
        assertFalse(ExApplication.redirectIsBeingHandled)
        // recreateStamp grows by exactly one per login, which is what tells open screens to
        // reload.
        assertEquals(stamp + 1, ExApplication.recreateStamp)
    }

    @Test
    fun aWrongCodeShowsTheIncorrectPinErrorAndStays() {
        val activity = Robolectric.buildActivity(DigitLoginActivity::class.java).setup().get()
        val layout = activity.findViewById<TextInputLayout>(R.id.pinLayout)

        // Three digits are not enough to submit; the four-digit code on the next step is the one
        // that gets checked.
        activity.findViewById<EditText>(R.id.pairing_code_edit_text).setText("123")
        activity.findViewById<EditText>(R.id.pairing_code_edit_text).setText("1234")
        TvApiStandIn.awaitMain { layout.error != null }

        assertEquals("sg.ui.pin.status.incorrect", layout.error)
        assertFalse(activity.isFinishing)
        assertNull(session.token)
    }
}
