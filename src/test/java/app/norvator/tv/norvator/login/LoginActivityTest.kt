/*
 * Follows one re-login from start to finish. A members screen whose call fails on an expired token
 * starts LoginActivity for a result. The pairing button then leads to DigitLoginActivity, whose
 * result is passed back by hand. The test then checks that the login finishes with RESULT_OK,
 * stores the new token and clears ExApplication.redirectIsBeingHandled. Last, it checks that the
 * older screen destroys itself when resumed. ExApplication holds static state, so each test must
 * reset it first.
 */
package app.norvator.tv.norvator.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.TvApiStandIn
import app.norvator.tv.norvator.TvApiStandIn.Companion.awaitMain
import app.norvator.tv.norvator.login.login_types.norvator.DigitLoginActivity
import app.norvator.tv.norvator.resetLocalBroadcasts
import app.norvator.tv.norvator.tvapi.members.MembersActivity
import com.obteria.kplus.R
import data.TvApiSession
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    companion object {
        /**
         * As a JUnit class rule, one TvApiStandIn is started for the whole class and shared by
         * every test in it.
         */
        @JvmField @ClassRule
        val tvApi = TvApiStandIn()
    }

    @Before
    fun noReloginYet() {
        resetLocalBroadcasts()
        ExApplication.redirectIsBeingHandled = false
    }

    @After
    fun signOut() = TvApiStandIn.signOut()

    @Test
    fun aLostSessionOpensTheLoginWhosePairingCodeLoginReloadsTheScreen() {
        // The token is meant to be refused, so the members save fails and triggers the re-login
        // redirect.
        TvApiStandIn.signIn("expired-token")
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(MembersActivity::class.java,
            Intent("ACTION_CREATE_MEMBER_FORCED").setPackage(app.packageName)).setup()
        screen.get().findViewById<EditText>(R.id.member_name_input).setText("Lea")
        screen.get().findViewById<Button>(R.id.member_save_button).performClick()
        // The save returns on its own schedule, so the test waits for the started-for-result
        // intent before consuming it.
        awaitMain { shadowOf(screen.get()).peekNextStartedActivityForResult() != null }
        val relogin = shadowOf(screen.get()).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, relogin.intent.component?.className)
        assertFalse(screen.get().isFinishing)

        // The screen is paused as the login covers it, so the later resume is a return to it,
        // which is what makes it reload.
        screen.pause()
        val login = Robolectric.buildActivity(LoginActivity::class.java, relogin.intent).setup().get()
        login.findViewById<View>(R.id.login_pairing_button).performClick()
        val pairing = shadowOf(login).nextStartedActivityForResult
        assertEquals(DigitLoginActivity::class.java.name, pairing.intent.component?.className)
        val digits = Robolectric.buildActivity(DigitLoginActivity::class.java, pairing.intent).setup().get()
        digits.findViewById<EditText>(R.id.pairing_code_edit_text).setText("4321")
        awaitMain { digits.isFinishing }
        // Robolectric does not route results between activities built separately, so the pairing
        // result is handed to the login by hand.
        shadowOf(login).receiveResult(pairing.intent, shadowOf(digits).resultCode, null)

        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals("session-token-1", TvApiSession(app).token)
        assertFalse(ExApplication.redirectIsBeingHandled)
        // Back on it, the screen made before the login reloads.
        val stale = screen.get()
        // The activity is captured before resuming because the reload replaces it. Waiting on the
        // old instance's destruction proves the reload happened.
        screen.resume()
        awaitMain { stale.isDestroyed }
        assertTrue(stale.isDestroyed)
    }
}
