/*
 * Shows a free-registration web page in a WebView and returns the credentials that page reports to
 * the calling activity. onCreate sets up the title and toolbar, then builds the WebView with a
 * JavaScript bridge exposed to the page as "Android" and loads the URL passed in the launching
 * intent. The page calls postMessage with a JSON object holding "id" and "secret", which become
 * the activity result. Its statistics calls are mapped to analytics events. Leaving by Back or the
 * toolbar arrow records a close event.
 */
package app.norvator.tv.norvator.login.freeRegistration

import analytics.AnalyticsHost
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import app.norvator.tv.norvator.ExApplication
import com.obteria.kplus.R
import org.json.JSONObject
import translation.TranslatableContext
import com.obteria.kplus.R.id as ViewIds
import webview.WebViewFactory

class FreeRegistrationWebViewActivity : TranslatableContext(), AnalyticsHost {

  companion object {
    private const val TAG = "FreeRegActivity"
  }

  private lateinit var toolbar: Toolbar

  inner class JsBridge {
    @JavascriptInterface
    fun postMessage(m: String?) {
      if (m.isNullOrEmpty()) return
      // A string that is not valid JSON, or one lacking "id" or "secret", throws JSONException
      // here, so no result is set.
      val obj = JSONObject(m)
      val id = obj.getString("id")
      val secret = obj.getString("secret")
      returnCredentials(id, secret)
    }

    @JavascriptInterface
    fun statistics(m: String?) {
      if (m.isNullOrEmpty()) return
      val obj = JSONObject(m)
      // An object without "event" is ignored, and an event name not listed below matches no branch
      // and is dropped.
      if (!obj.has("event")) return
      when (obj.getString("event")) {
        "registration_free_webview_mail_send" ->
          ExApplication.dependencies.analyticsTracker.trackFreeRegistrationMailSent()

        "registration_free_webview_confirm" ->
          ExApplication.dependencies.analyticsTracker.trackFreeRegistrationConfirmed()

        "registration_free_webview_error" -> {
          val extradata = if (obj.has("extradata")) obj.getString("extradata") else null
          ExApplication.dependencies.analyticsTracker.trackFreeRegistrationError(extradata)
        }
      }
    }
  }

  /**
   * Puts the credentials into the result intent under "id" and "secret" and closes the screen with
   * RESULT_OK.
   */
  private fun returnCredentials(id: String, secret: String) {
    val intent = Intent()
    intent.putExtra("id", id)
    intent.putExtra("secret", secret)
    setResult(RESULT_OK, intent)
    finish()
  }

  private fun setupToolbar() {
    toolbar = findViewById(R.id.toolbar)
    toolbar.visibility = View.VISIBLE
    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
    toolbar.setNavigationIcon(R.drawable.ic_action_back_white)

    setSupportActionBar(toolbar)
    supportActionBar?.apply {
      // The up arrow shown here is delivered as android.R.id.home to onOptionsItemSelected.
      setDisplayHomeAsUpEnabled(true)
      setDisplayShowHomeEnabled(false)

      elevation = 0.0f
    }
  }

  private fun setupTitleAndToolbar(title: String?) {
    title?.let {
      setTitle(it)
    }
    setupToolbar()
  }

  private fun loadRegistrationPage() {
    val url = intent.getStringExtra("freeRegistrationUrl")
    val progressBar = findViewById<ContentLoadingProgressBar>(R.id.progressBar)
    val webView = WebViewFactory.createWebView(this, progressBar)
    webView.addJavascriptBridge().also {
      // Adding at index 0 makes the WebView the container's first child, so any siblings are drawn
      // above it.
      findCachedView<FrameLayout>(ViewIds.webview_container)!!.addView(it, 0)
    }
    // With no URL extra the WebView stays blank and only an error is logged.
    if (url != null) {
      webView.loadUrl(url)
    } else Log.e(TAG, "freeRegistrationUrl is null")

  }

  override fun getPageName() = "free_registration_web_page"

  private fun WebView.addJavascriptBridge() = apply {
    this.addJavascriptInterface(JsBridge(), "Android")
  }

  /**
   * The result is never set on this path, so the caller receives the default RESULT_CANCELED.
   */
  override fun onBackPressed() {
    ExApplication.dependencies.analyticsTracker.trackFreeRegistrationClosed()
    super.onBackPressed()
  }

  /**
   * Initialize page
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_free_registration_webview)
    setupTitleAndToolbar(getTranslator().translate("sg.ui.freereg.title"))
    loadRegistrationPage()
    ExApplication.dependencies.analyticsTracker.trackFreeRegistrationOpened()
  }

  /**
   * Back button listener
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> {
        ExApplication.dependencies.analyticsTracker.trackFreeRegistrationClosed()
        finish()
        return true
      }
      else -> return super.onOptionsItemSelected(item)
    }
  }

  override fun getAnalyticsParams(): Map<String, String> = super.getAnalyticsParams()

  override fun shouldTrackPage() = super.shouldTrackPage()

  private val viewCache = mutableMapOf<Int, View?>()
  /**
   * Caches each view lookup by id. A null lookup is not cached, so a missing view is searched for
   * again on every call.
   */
  fun <T : View> findCachedView(id: Int): T? {

    viewCache[id]?.let {
      return it as T
    } ?: run {
      return findViewById<T>(id)?.also {
        viewCache[id] = it
      }
    }
  }

}
