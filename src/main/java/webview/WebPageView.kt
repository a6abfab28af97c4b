/*
 * A WebView subclass configured when it is built. It loads pages by GET, and the subscription page
 * by POST.
 */
package webview

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import app.norvator.tv.norvator.model.SubscriptionElement

/**
 * The in-app web page: a plain page by its address, the subscription page (its address, opened with
 * the element's token posted to it) or the self-care page of the user's reseller.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class WebPageView(context: Context) : WebView(context) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webViewClient = WebViewClient()
    }

    fun setUrlToLoad(url: String) {
        loadUrl(url)
    }

    fun setSubscriptionToLoad(subscriptionElement: SubscriptionElement) {
        // Posts a form-encoded body; Uri.encode escapes the token, so for example "+" is sent as
        // "%2B".
        postUrl(subscriptionElement.url, "token=${Uri.encode(subscriptionElement.token)}".toByteArray())
    }

    /** The self-care page, with the reseller id added to its query when there is one. */
    fun loadSelfCarePage(url: String, resellerId: String?) {
        // A null or empty reseller id leaves the address as given; otherwise resellerId is
        // appended, encoded, after any existing query.
        val page = if (resellerId.isNullOrEmpty()) url
        else Uri.parse(url).buildUpon().appendQueryParameter("resellerId", resellerId).build().toString()
        loadUrl(page)
    }
}
