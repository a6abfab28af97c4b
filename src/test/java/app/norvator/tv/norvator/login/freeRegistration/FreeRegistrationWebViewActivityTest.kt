/*
 * Tests the free-registration WebView screen. The screen loads the URL given in its
 * "freeRegistrationUrl" extra into a WebView that it adds to a container. It exposes a JsBridge
 * named "Android" to the page. The tests call the bridge directly: postMessage with an id and a
 * secret ends the screen with both values as its result, and statistics forwards page events to
 * ExApplication.statsProvider.
 */
package app.norvator.tv.norvator.login.freeRegistration

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.widget.FrameLayout
import app.norvator.tv.norvator.ExApplication
import com.obteria.kplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FreeRegistrationWebViewActivityTest {

    private fun start(): Pair<FreeRegistrationWebViewActivity, WebView> {
        val intent = Intent(RuntimeEnvironment.getApplication(), FreeRegistrationWebViewActivity::class.java)
            .putExtra("freeRegistrationUrl", "https://register.example/free")
        val activity = Robolectric.buildActivity(FreeRegistrationWebViewActivity::class.java, intent).setup().get()
        // The WebView is not in the layout file; it is taken as the first child of the container,
        // so its position there matters.
        return activity to activity.findViewById<FrameLayout>(R.id.webview_container).getChildAt(0) as WebView
    }

    /**
     * The test reaches the bridge by the name it was registered under, so the page and the test
     * use the same object.
     */
    private fun bridge(webView: WebView) = shadowOf(webView).getJavascriptInterface("Android")
        as FreeRegistrationWebViewActivity.JsBridge

    @Test
    fun thePageIsLoadedAndItsPostedCredentialsAreTheResult() {
        val (activity, webView) = start()
        assertEquals("https://register.example/free", shadowOf(webView).lastLoadedUrl)

        bridge(webView).postMessage("{\"id\":\"user-7\",\"secret\":\"abc\"}")

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("user-7", shadowOf(activity).resultIntent.getStringExtra("id"))
        assertEquals("abc", shadowOf(activity).resultIntent.getStringExtra("secret"))
    }

    @Test
    fun thePagesStatisticsAreTrackedAndMessagesWithoutCredentialsAreRefused() {
        val (activity, webView) = start()
        bridge(webView).statistics("{\"event\":\"registration_free_webview_error\",\"extradata\":\"mail taken\"}")

        // The page's event "registration_free_webview_error" is recorded under the name
        // "free_registration" with event "error". The extradata value "mail taken" is passed on
        // unchanged.
        assertEquals(mapOf("event" to "error", "extradata" to "mail taken"),
            ExApplication.statsProvider.events().last { it.name == "free_registration" }.params)
        // A message with an id but no secret may throw JSONException, and that is tolerated here.
        // The only rule is that the screen stays open.
        try {
            bridge(webView).postMessage("{\"id\":\"user-7\"}")
        } catch (expected: org.json.JSONException) {
        }
        assertFalse(activity.isFinishing)
    }
}
