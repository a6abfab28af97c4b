/*
 * Robolectric tests drive the TV API login screen through its form. Each test builds the activity
 * and waits with TvApiStandIn.awaitMain until a LoginFragment is attached, then fills the user and
 * password fields and clicks the login button through submit. A wrong password must leave the
 * login fragment alone on screen, with a toast and no stored token. A correct password leads
 * through the device-removal list to a forced member pick, and the member id that pick returns is
 * stored in the session before the activity finishes with RESULT_OK. loggedOut clears the token
 * before each test, so neither test starts signed in.
 */
package app.norvator.tv.norvator.tvapi_login

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.norvator.tv.norvator.TvApiStandIn
import com.obteria.kplus.R
import data.TvApiSession
import device.RemoveDeviceFragment
import login.LoginFragment
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TvApiLoginActivityTest {

    /**
     * The class rule is held in the companion object as a JvmField, because JUnit reads class
     * rules from a public static field.
     */
    companion object {
        @JvmField @ClassRule
        val standIn = TvApiStandIn()
    }

    /**
     * This is a getter, not a stored field, so every read builds a new TvApiSession over the test
     * application and sees what is stored at that moment.
     */
    private val session get() = TvApiSession(RuntimeEnvironment.getApplication())

    @Before
    fun loggedOut() {
        session.token = null
    }

    /**
     * The form must already be attached, because findViewById finds these fields only once the
     * login fragment is on screen.
     */
    private fun submit(activity: Activity, user: String, password: String) {
        activity.findViewById<EditText>(R.id.login_edit_text).setText(user)
        activity.findViewById<EditText>(R.id.passwordEditText).setText(password)
        activity.findViewById<Button>(R.id.loginButton).performClick()
    }

    @Test
    fun withoutASavedSessionTheFormShowsAndAWrongPasswordKeepsIt() {
        val activity = Robolectric.buildActivity(TvApiLoginActivity::class.java).setup().get()
        // submit is called only after a LoginFragment is attached, since it looks the form's
        // fields up by id.
        TvApiStandIn.awaitMain { activity.supportFragmentManager.fragments.any { it is LoginFragment } }

        submit(activity, "anna", "wrong")
        TvApiStandIn.awaitMain { ShadowToast.getLatestToast() != null }

        assertEquals("sg.ui.signin.wrong_username_password", ShadowToast.getTextOfLatestToast())
        // single() also fails if any other fragment was added, so this checks the form stayed the
        // only fragment.
        assertTrue(activity.supportFragmentManager.fragments.single() is LoginFragment)
        assertNull(session.token)
    }

    @Test
    fun aFullAccountAsksForTheDeviceToRemoveThenTheMemberToPick() {
        val activity = Robolectric.buildActivity(TvApiLoginActivity::class.java).setup().get()
        TvApiStandIn.awaitMain { activity.supportFragmentManager.fragments.any { it is LoginFragment } }

        submit(activity, "anna", "s3cret")
        // A correct password does not sign in at once; the device-removal fragment must appear
        // first, and its list is read only after it is attached.
        TvApiStandIn.awaitMain { activity.supportFragmentManager.fragments.any { it is RemoveDeviceFragment } }
        val devices = activity.findViewById<LinearLayout>(R.id.devices_list)
        assertEquals("Living room box", (devices.getChildAt(0) as TextView).text)
        // Clicking the first listed device picks it for removal, which is what lets the login go
        // on.
        devices.getChildAt(0).performClick()

        // Logged in in the removed device's place; members are on, so the member pick opens.
        val pick = shadowOf(activity)
        TvApiStandIn.awaitMain { pick.peekNextStartedActivityForResult() != null }
        val started = pick.nextStartedActivityForResult
        assertEquals("ACTION_CHOOSE_MEMBER_FORCED", started.intent.action)
        // The new token must already be stored before the member pick returns its result.
        assertEquals("session-token-1", session.token)

        // The pick's result comes back as RESULT_CANCELED but carries a memberId extra. The test
        // expects that id to be stored and the activity to finish with RESULT_OK.
        pick.receiveResult(started.intent, Activity.RESULT_CANCELED, Intent().putExtra("memberId", "m2"))
        TvApiStandIn.awaitMain { activity.isFinishing }
        assertEquals("m2", session.memberId)
        assertEquals(Activity.RESULT_OK, pick.resultCode)
    }
}
