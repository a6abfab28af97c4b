/*
 * Robolectric tests cover the in-app web page screen: the intent its launch helper builds, the URL
 * its web view loads, the title it shows and what back does. open builds the activity from a given
 * intent and runs it through setup. webView takes the page's WebView as the first child of the
 * content container. One test launches from the password login screen; the other builds the intent
 * by hand and stores a reseller first.
 */
package app.norvator.tv.norvator.webpage

import android.content.Intent
import android.webkit.WebView
import android.view.ViewGroup
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.TvApiStandIn
import app.norvator.tv.norvator.login.login_types.norvator.PassLoginActivity
import com.obteria.kplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPageActivityTest {

    companion object {
        @JvmField @ClassRule
        val standIn = TvApiStandIn()
    }

    private fun open(intent: Intent): WebPageActivity = Robolectric.buildActivity(WebPageActivity::class.java, intent).setup().get()

    /**
     * This assumes the WebView is child 0 of contentContainer; the cast fails if another view
     * comes first.
     */
    private fun webView(activity: WebPageActivity): WebView =
        activity.findViewById<ViewGroup>(R.id.contentContainer).getChildAt(0) as WebView

    @Test
    fun aPageLaunchedFromTheLoginShowsItsAddressAndReportsItsCloseOnBack() {
        val login = Robolectric.buildActivity(PassLoginActivity::class.java).setup().get()
        WebPageActivity.launch(login, "http://127.0.0.1/register")
        val intent = shadowOf(login).nextStartedActivity
        assertEquals("passlogin_page", intent.getStringExtra("page_id"))
        // The bit test passes whatever other flags are set, as long as FLAG_ACTIVITY_NO_HISTORY is
        // among them.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NO_HISTORY != 0)

        // The intent recorded from the login screen is reused as is, so the page is set up with
        // exactly the extras the launch helper added.
        val page = open(intent)
        assertEquals("http://127.0.0.1/register", shadowOf(webView(page)).lastLoadedUrl)
        assertEquals("sg.ui.account.error.btn.back", page.title)

        page.onBackPressed()
        assertTrue(page.isFinishing)
        // The close event must be the last one recorded, which places it after anything logged
        // during login and page set-up.
        assertEquals("web_page_closed", ExApplication.statsProvider.events().last().name)
    }

    @Test
    fun theSelfCarePageNamesTheUsersReseller() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebPageActivity::class.java)
            .putExtra("webPageUrl", "http://127.0.0.1/care")
            .putExtra("webPageType", "self_care_page")
        // The reseller is stored before open, because the URL is loaded while the activity is set
        // up. commit writes synchronously, so the value is in place in time.
        RuntimeEnvironment.getApplication()
            .getSharedPreferences("tvapi_session", 0).edit().putString("reseller", "r7").commit()

        val page = open(intent)
        // The reseller id is appended as a resellerId query parameter. The given URL has no query
        // of its own, so the parameter follows a question mark.
        assertEquals("http://127.0.0.1/care?resellerId=r7", shadowOf(webView(page)).lastLoadedUrl)
    }
}
