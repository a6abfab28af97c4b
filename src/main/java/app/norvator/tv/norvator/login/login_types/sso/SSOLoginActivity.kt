/*
 * Runs single sign-on inside a WebView. The presenter supplies the starting URL and, through
 * handleUrl, decides which later URLs are loaded, held back or end the screen. onCreate must
 * inject dependencies, set the content, and build the web view and ActivityActions, then create
 * the presenter and load its initial URL, in that order. The presenter receives activityActions,
 * and loadUrl needs both webView and the presenter. Reaching the finish URL closes the screen with
 * RESULT_CANCELED.
 */
package app.norvator.tv.norvator.login.login_types.sso

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.annotation.LayoutRes
import androidx.core.widget.ContentLoadingProgressBar

import app.norvator.tv.norvator.ExApplication

import com.obteria.kplus.R

import javax.inject.Inject

import analytics.AppsFlyerManager

import data.DataProvider

import config.BaseUrlHelper

import actions.ActivityActions

import webview.UrlHandler
import webview.WebViewFactory

import presenters.LoginPresenter

import base.BaseActivity

class SSOLoginActivity : BaseActivity(), UrlHandler {
    private lateinit var presenter: LoginPresenter
    private lateinit var activityActions: ActivityActions
    private lateinit var devicesProgressId: ContentLoadingProgressBar
    private lateinit var webView: WebView

    @Inject
    lateinit var appsFlyerManager: AppsFlyerManager

    @Inject
    lateinit var baseUrlHelper: BaseUrlHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate, so appsFlyerManager and baseUrlHelper are set
        // before the rest of onCreate uses them.
        ExApplication.component.inject(this)
        super.onCreate(savedInstanceState)
        setupContent(
            stringProvider.getString("sg.ui.signin.sso"),
            layoutInflater.inflate(R.layout.sso_login_activity, null, false)
        )

        devicesProgressId = findViewById(R.id.devices_progress_id)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupWebView()
        setupActivityActions()

        presenter = SsoLoginPresenter(
            dp,
            activityActions,
            preferences,
            appsFlyerManager,
            baseUrlHelper,
            deviceInfo
        )
        webView.loadUrl(presenter.getInitialUrl())
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    @LayoutRes
    override fun getLayoutResId(): Int {
        return R.layout.single_frame_layout
    }

    /**
     * This is resolved on first use, which is the presenter construction in onCreate.
     */
    private val dp: DataProvider by lazy {
        ExApplication.dependencies
    }

    private fun setupActivityActions() {
        // Both callbacks are empty, so progress and finish notifications sent through this object
        // change nothing on this screen.
        activityActions = object : ActivityActions(this) {
            override fun onProgressChanged(isLoading: Boolean) {
            }

            override fun onFinish() {
            }

        }
    }

    private fun setupWebView() {
        webView = WebViewFactory.createWebView(this, devicesProgressId)
        // All cookies are removed each time the web view is built, so sign-in starts without
        // cookies from an earlier session. The null callback means the code does not wait for the
        // removal to finish.
        CookieManager.getInstance().removeAllCookies(null)
        val webviewContainer = findViewById<FrameLayout>(R.id.webview_container)
        webviewContainer.addView(webView, 0)
    }

    // URLs the presenter handles are not loaded; the finish URL closes the screen.
    override fun handleUrl(url: String): Boolean {
        val isInternal = presenter.isInternalUrl(url)
        val isFinish = presenter.isFinishUrl(url)
        // A URL that is internal but not the finish URL is neither loaded nor acted on here. Every
        // branch returns true.
        if (isInternal || isFinish) {
            if (isFinish) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        } else {
            webView.loadUrl(url)
        }
        return true
    }

    override fun getPageName(): String {
        return "ssologin_page"
    }
}
