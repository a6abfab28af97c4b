/*
 * Drives FullscreenActivity under Robolectric and checks its WebView through ShadowWebView. The
 * first test checks that the start URL is loaded and that both JavaScript bridges are registered.
 * It also checks that AssetWebViewClient serves that URL as HTML from the app's assets. The second
 * test checks the client's routing rules, the empty answer for a missing asset, and that
 * window.close() finishes the activity. The request helper builds fake requests for the client,
 * and the read helper turns a response stream into text.
 */
package tv.norvator.htmlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import app.pelvotia.AssetWebViewClient;
import app.pelvotia.NorvatorJsBridge;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    /** The launcher screen loads the page from the assets and adds the bridges. */
    @Test
    public void startsAndLoadsThePageFromAssets() throws Exception {
        // setup() drives the activity through create, start and resume, so the page load and
        // bridge registration have already happened.
        ActivityController<FullscreenActivity> controller =
                Robolectric.buildActivity(FullscreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        FullscreenActivity activity = controller.get();
        WebView webView = activity.getWebView();
        ShadowWebView shadow = shadowOf(webView);
        // ShadowWebView records the last URL passed to loadUrl and each object added with
        // addJavascriptInterface, so the page and bridges can be checked without a real browser.
        assertEquals(FullscreenActivity.Companion.getSTART_URL(), shadow.getLastLoadedUrl());
        assertTrue(shadow.getJavascriptInterface(NorvatorJsBridge.TAG) instanceof NorvatorJsBridge);
        assertNotNull(shadow.getJavascriptInterface("JsPlayerBridge"));
        assertTrue(activity.getStarted());

        // The page's url is answered from assets/androidtv/index.html.
        WebResourceResponse response = shadow.getWebViewClient() instanceof AssetWebViewClient
                ? ((AssetWebViewClient) shadow.getWebViewClient()).shouldInterceptRequest(webView,
                        request(FullscreenActivity.Companion.getSTART_URL()))
                : null;
        assertNotNull(response);
        assertEquals("text/html", response.getMimeType());
        // The served body must be the real asset page; a marker string from it is checked rather
        // than the whole file.
        assertTrue(read(response.getData()).contains("setCallback('onNative')"));
    }

    /** Only the page's route is served from assets; a missing file gives an empty answer; window.close() ends the screen. */
    @Test
    public void assetRouteRulesAndWindowClose() {
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        WebView webView = activity.getWebView();
        ShadowWebView shadow = shadowOf(webView);
        AssetWebViewClient client = (AssetWebViewClient) shadow.getWebViewClient();
        // Another host, or the asset host over plain http, gets null, meaning the WebView fetches
        // the request from the network itself.
        assertEquals(null, client.shouldInterceptRequest(webView, request("https://other.example/assets/androidtv/index.html")));
        assertEquals(null, client.shouldInterceptRequest(webView, request("http://static.vendor.example/assets/androidtv/index.html")));
        // A path under the served route with no matching asset still gets a response, but its data
        // is null, so the page sees an empty answer instead of a network fetch.
        WebResourceResponse missing = client.shouldInterceptRequest(webView,
                request("https://static.vendor.example/assets/androidtv/missing.js"));
        assertEquals(null, missing.getData());
        // false lets the WebView follow the navigation to the other URL itself.
        assertEquals(false, client.shouldOverrideUrlLoading(webView, request("https://other.example/")));

        // The page's window.close() arrives as onCloseWindow on the chrome client, which must
        // finish the activity.
        shadow.getWebChromeClient().onCloseWindow(webView);
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds a minimal main-frame GET request with no headers, redirect or gesture, which is
     * enough for the client's URL checks.
     */
    static WebResourceRequest request(String url) {
        android.net.Uri uri = android.net.Uri.parse(url);
        return new WebResourceRequest() {
            public android.net.Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    /**
     * Reads the whole stream in 4 KB chunks and decodes it as UTF-8; the loop ends when read
     * returns -1 at the end of the stream.
     */
    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
