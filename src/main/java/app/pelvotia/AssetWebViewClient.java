/*
 * Answers WebView requests from files packaged in the app's assets. For each request it walks the
 * activity asset loader's route matchers in order and takes the first whose scheme, authority and
 * path prefix fit. It strips that prefix, opens the rest as an asset, unzips .svgz files and
 * guesses the MIME type from the name. A request no matcher accepts returns null, so the WebView
 * loads it itself. The activity's assetLoader must be set before the first request arrives.
 */
package app.pelvotia;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import assets.AssetRequestLoader;
import assets.AssetRouteHandler;
import assets.RouteMatcher;
import kotlin.jvm.internal.Intrinsics;
import support.AssetFileOpener;

import tv.norvator.htmlapp.FullscreenActivity;

// Serves requests that match a registered route from the app's assets;
// every URL load stays inside the WebView.
public final class AssetWebViewClient extends WebViewClient {

    public final FullscreenActivity activity;

    public AssetWebViewClient(FullscreenActivity activity) {
        this.activity = activity;
    }

    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        AssetRequestLoader assetLoader = this.activity.assetLoader;
        WebResourceResponse response = null;
        // An unset loader throws the uninitialized-property exception, so every request fails
        // until the activity assigns it.
        if (assetLoader == null) {
            Intrinsics.throwUninitializedPropertyAccessException("assetLoader");
            throw null;
        }
        Uri url = request.getUrl();
        for (RouteMatcher matcher : (List<RouteMatcher>) assetLoader.matchers) {
            boolean isHttp = url.getScheme().equals("http");
            String prefix = matcher.path;
            AssetRouteHandler routeHandler;
            // A matcher is rejected in any of these cases: the URL is plain http and the matcher
            // has http turned off, the scheme is neither http nor https, the authority differs, or
            // the path does not start with the matcher's prefix.
            if (isHttp && !matcher.httpEnabled || !url.getScheme().equals("http") && !url.getScheme().equals("https")
                    || !url.getAuthority().equals(matcher.authority) || !url.getPath().startsWith(prefix)) {
                routeHandler = null;
            } else {
                routeHandler = matcher.handler;
            }
            if (routeHandler == null) {
                continue;
            }
            // replaceFirst reads the prefix as a regular expression. For prefix /assets/ and path
            // /assets/css/a.css the remainder is css/a.css.
            String assetPath = url.getPath().replaceFirst(prefix, "");
            try {
                AssetFileOpener opener = routeHandler.fileOpener;
                String relativePath;
                // One leading slash is dropped so the asset manager gets a relative name; a bare
                // "/" is kept unchanged.
                if (assetPath.length() > 1 && assetPath.charAt(0) == '/') {
                    relativePath = assetPath.substring(1);
                } else {
                    relativePath = assetPath;
                }
                // Mode 2 is the AssetManager streaming access mode.
                InputStream stream = opener.context.getAssets().open(relativePath, 2);
                InputStream body = relativePath.endsWith(".svgz") ? new GZIPInputStream(stream) : stream;
                String guessedType = URLConnection.guessContentTypeFromName(assetPath);
                String mimeType = guessedType == null ? "text/plain" : guessedType;
                response = new WebResourceResponse(mimeType, null, body);
            } catch (IOException e) {
                // A missing or unreadable asset still ends the search with an empty response,
                // carrying no type or body, instead of trying later matchers.
                response = new WebResourceResponse(null, null, null);
            }
            break;
        }
        return response;
    }

    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "req");
        Objects.toString(request.getUrl());
        return false;
    }
}
