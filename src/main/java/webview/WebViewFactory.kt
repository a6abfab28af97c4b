/*
 * Builds web views tied to an activity. Their client shows and hides an optional progress bar
 * around each page load and routes every navigation to the activity.
 */
package webview

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.widget.ContentLoadingProgressBar

object WebViewFactory {
    /** A web view with scripts and storage on that shows the progress bar while a page loads. */
    @SuppressLint("SetJavaScriptEnabled")
    fun createWebView(activity: Activity, progressBar: ContentLoadingProgressBar?): WebView =
        WebView(activity).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    // ContentLoadingProgressBar delays showing and then stays shown for a minimum
                    // time, so fast loads don't make it flash.
                    progressBar?.show()
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    progressBar?.hide()
                }

                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean =
                    (activity as? UrlHandler)?.handleUrl(request.url.toString()) ?: false
            }
        }
}
