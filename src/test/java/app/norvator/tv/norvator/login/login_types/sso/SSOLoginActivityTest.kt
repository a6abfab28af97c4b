/*
 * Tests the single sign-on screen against TvApiStandIn. On opening, the screen loads the server's
 * sso page into a WebView, passing the app's own scheme as redirect_uri and adding a deviceId. The
 * tests call handleUrl directly with the addresses the page would end on. A known token logs in,
 * keeps the SSO token in the screen's preferences and finishes with RESULT_OK. An unknown token
 * shows a toast and stays open. The close address cancels the screen.
 */
package app.norvator.tv.norvator.login.login_types.sso

import android.app.Activity
import android.webkit.WebView
import android.widget.FrameLayout
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.TvApiStandIn
import app.norvator.tv.norvator.TvApiStandIn.Companion.awaitMain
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SSOLoginActivityTest {

    companion object {
        @JvmField @ClassRule
        val tvApi = TvApiStandIn()
    }

    private val session get() = TvApiSession(RuntimeEnvironment.getApplication())

    @Before
    fun loggedOut() {
        session.token = null
    }

    /**
     * The screen is fully set up each time, so the WebView has already loaded the page before the
     * test looks at it.
     */
    private fun open(): SSOLoginActivity = Robolectric.buildActivity(SSOLoginActivity::class.java).setup().get()

    @Test
    fun thePagesRedirectWithAnSsoTokenLogsInAndClosesTheScreen() {
        val stamp = ExApplication.recreateStamp
        val activity = open()
        val webView = activity.findViewById<FrameLayout>(R.id.webview_container).getChildAt(0) as WebView
        val page = shadowOf(webView).lastLoadedUrl
        // The redirect address appears URL-encoded in the query, and the deviceId comes last. The
        // test checks only the prefix because the device id differs between runs.
        assertTrue(page, page.startsWith(tvApi.server.url() + "sso/page?redirect_uri=norvator%3A%2F%2Fsso&deviceId="))

        // The sign-in page's form ends on the app's address with the account's token.
        assertTrue(activity.handleUrl("norvator://sso?token=sso-anna"))
        // handleUrl returns true at once, but the login finishes later, so the test waits.
        awaitMain { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("session-token-1", session.token)
        assertEquals(stamp + 1, ExApplication.recreateStamp)
        // The SSO token from the address is kept in the preferences separately from the session
        // token that the login produced.
        assertEquals("sso-anna", activity.preferences.getString(SsoLoginPresenter.KEY_SSO_TOKEN, null))
    }

    @Test
    fun anUnknownTokenShowsTheLoginErrorAndTheCloseAddressCancels() {
        val activity = open()
        activity.handleUrl("norvator://sso?token=forged")
        awaitMain { ShadowToast.getLatestToast() != null }

        // The refused token is reported by a toast, not by a dialog or a field error.
        assertEquals("sg.ui.signin.wrong_username_password", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertNull(session.token)

        // The close address finishes the screen at once, with RESULT_CANCELED.
        activity.handleUrl("norvator://sso/close")
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
