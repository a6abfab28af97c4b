package app.pelvotia;

/**
 * A player whose messages reach the page of the web view.
 */
public interface WebViewBridge {
}
