/*
 * Tests the user-and-password login screen against TvApiStandIn. The login helper fills both
 * fields and clicks the button. The call returns on its own schedule, so each test waits on
 * TvApiStandIn.awaitMain. The right pair stores "session-token-1", finishes with RESULT_OK and
 * bumps ExApplication.recreateStamp by one. A wrong password shows an error on the password
 * layout, stores no token, and clears the error on the next edit of the field.
 */
package app.norvator.tv.norvator.login.login_types.norvator

import android.app.Activity
import android.widget.EditText
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.TvApiStandIn
import com.google.android.material.button.MaterialButton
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
class PassLoginActivityTest {

    companion object {
        @JvmField @ClassRule
        val standIn = TvApiStandIn()
    }

    private val session get() = TvApiSession(RuntimeEnvironment.getApplication())

    @Before
    fun loggedOut() {
        session.token = null
    }

    /**
     * The screen is fully set up before its fields are filled, and the click comes last, so both
     * values are present when it submits.
     */
    private fun login(user: String, password: String): PassLoginActivity {
        val activity = Robolectric.buildActivity(PassLoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.login_edit_text).setText(user)
        activity.findViewById<EditText>(R.id.passwordEditText).setText(password)
        activity.findViewById<MaterialButton>(R.id.loginButton).performClick()
        return activity
    }

    @Test
    fun theRightUserAndPasswordLogInAndCloseTheScreen() {
        val stamp = ExApplication.recreateStamp
        val activity = login("anna", "s3cret")
        TvApiStandIn.awaitMain { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("session-token-1", session.token)
        // The stamp is read before the login so that the increase of exactly one can be checked.
        assertEquals(stamp + 1, ExApplication.recreateStamp)
    }

    @Test
    fun aWrongPasswordShowsTheErrorUntilTheFieldIsEdited() {
        val activity = login("anna", "wrong")
        val layout = activity.findViewById<TextInputLayout>(R.id.passwordLayout)
        // The error appears only after the call returns, so the test waits on it instead of
        // asserting at once.
        TvApiStandIn.awaitMain { layout.error != null }

        assertEquals("sg.ui.signin.wrong_username_password", layout.error)
        assertFalse(activity.isFinishing)
        assertNull(session.token)

        // Any edit of the password field, even one that is still wrong, must clear the error.
        activity.findViewById<EditText>(R.id.passwordEditText).setText("s3cre")
        assertNull(layout.error)
    }
}
