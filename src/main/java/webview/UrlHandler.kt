/*
 * Implemented by an activity; WebViewFactory's client asks it about each navigation.
 */
package webview

/** A screen that decides itself which addresses its web view loads (true: handled, the view loads nothing). */
interface UrlHandler {
    fun handleUrl(url: String): Boolean
}
