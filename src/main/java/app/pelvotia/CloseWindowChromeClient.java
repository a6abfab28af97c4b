/*
 * Holds the activity given at construction and calls its finish() from the WebView's close-window
 * callback. That callback fires when script closes the window, for example through window.close().
 */
package app.pelvotia;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

import tv.norvator.htmlapp.FullscreenActivity;

// When the page closes its window, finish the activity.
public final class CloseWindowChromeClient extends WebChromeClient {

    public final FullscreenActivity activity;

    public CloseWindowChromeClient(FullscreenActivity activity) {
        this.activity = activity;
    }

    public final void onCloseWindow(WebView window) {
        Intrinsics.checkNotNullParameter(window, "view");
        this.activity.finish();
    }
}
