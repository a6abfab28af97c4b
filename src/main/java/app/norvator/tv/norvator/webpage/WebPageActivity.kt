/*
 * Opens a screen that shows a WebPageView, set up from the Intent extras written by launch.
 * onCreate reads the URL, title, subscription element and page type, then picks one loading mode:
 * a subscription element first, then the self-care page for the matching type, otherwise the plain
 * URL. Back and the home button both report the close to the web page tracker and then finish.
 * Tracking parameters report the page id passed in at launch and the link that was loaded.
 */
package app.norvator.tv.norvator.webpage

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.SubscriptionElement

import com.obteria.kplus.R

import analytics.AnalyticsTracker
import base.BaseActivity
import utils.currentPageId
import webview.WebPageView

class WebPageActivity : BaseActivity() {

    private lateinit var view : WebPageView

    /**
     * Empty until onCreate reads it from the extras; it stays empty when launch got no URL.
     */
    private var url : String = ""

    /**
     * Set only when a subscription element is loaded; tracking then reports it as the link instead
     * of url.
     */
    private var subscriptionUrl : String? = null

    override fun getPageName() = "web_page"

    override fun getTrackingParams() : Map<String, String> {
        // The page id comes from the launching context; a missing extra gives an empty string.
        val pageId = intent.extras?.getString("page_id") ?: ""
        return mapOf(
            "page_id" to pageId,
            "link" to (subscriptionUrl ?: url)
        )
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection runs before any injected member is used below.
        ExApplication.component.inject(this)
        url = intent.extras?.getString(KEY_WEBPAGE_URL) ?: ""
        view = try {
            WebPageView(this)
        } catch (ex : Exception) {
            ex.printStackTrace()
            // If building the view throws, it is built again on a context made from an empty
            // Configuration, and long clicks are consumed so they do nothing.
            WebPageView(this.createConfigurationContext(Configuration())).apply {
                setOnLongClickListener { true }
            }
        }
        // Without a title extra, the translated back-button text is used as the page title.
        val pageTitle = intent.extras?.getString(KEY_PAGE_TITLE) ?: getTranslator().translate("sg.ui.account.error.btn.back")
        setupContent(pageTitle, view)

        this.setTheme(R.style.appThemeNoToolbar)

        val type = intent.extras?.getString(KEY_WEBPAGE_TYPE)
        // The cast yields null when the extra is absent, so the when below falls through to the
        // other branches.
        val subscriptionElement = intent.extras?.getSerializable(KEY_SUBSCRIPTION_ELEMENT) as SubscriptionElement?

        when {
            // A subscription element wins even when a page type is also given.
            subscriptionElement != null -> {
                subscriptionUrl = subscriptionElement.url
                view.setSubscriptionToLoad(subscriptionElement)
            }
            type == AnalyticsTracker.PageType.SELF_CARE_PAGE.typeName -> {
                view.loadSelfCarePage(url, getUserSession().getResellerId())
            }

            else -> {
                view.setUrlToLoad(url)
            }
        }
    }

    override fun getLayoutResId() = R.layout.one_frame_layout_static

    override fun onBackPressed() {
        // Records the close before finishing; super is not called, so closing happens only through
        // finish.
        ExApplication.getAppServices().getWebPageTracker().onWebPageClosed()
        finish()
    }

    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The home button closes the page the same way as back, tracker call included.
                ExApplication.getAppServices().getWebPageTracker().onWebPageClosed()
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {

        private const val KEY_WEBPAGE_URL = "webPageUrl"
        private const val KEY_PAGE_TITLE = "pageTitle"
        private const val KEY_SUBSCRIPTION_ELEMENT = "subscriptionElement"
        private const val KEY_WEBPAGE_TYPE = "webPageType"

        fun launch(
            context : Context,
            url : String? = null,
            pageTitle : String? = null,
            subscriptionElement : SubscriptionElement? = null,
            pageType : String? = null
        ) {
            val intent = Intent(context, WebPageActivity::class.java)
            // The page id is always added; the other extras are added only when their argument is
            // not null.
            intent.putExtra("page_id", context.currentPageId())
            url?.also { intent.putExtra(KEY_WEBPAGE_URL, it) }
            pageTitle?.also { intent.putExtra(KEY_PAGE_TITLE, it) }
            subscriptionElement?.also { intent.putExtra(KEY_SUBSCRIPTION_ELEMENT, it) }
            pageType?.also { intent.putExtra(KEY_WEBPAGE_TYPE, it) }
            // With NO_HISTORY the page is not kept in the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            context.startActivity(intent)
        }
    }
}
