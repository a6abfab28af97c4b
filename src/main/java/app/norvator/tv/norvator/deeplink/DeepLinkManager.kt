/*
 * Resolves a link on the IO dispatcher, because the check is a blocking network call. Only http
 * and https links are requested, and any other text is returned as it stands. Redirects are not
 * followed, so the first answer's Location header is the target. A failed request, or a redirect
 * without that header, falls back to fallbackUrl.
 */
package app.norvator.tv.norvator.deeplink

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import javax.inject.Inject

/**
 * Turns a link a banner or message opens into the deep link it leads to: a click (tracking) link
 * that redirects gives the redirect's target, any other link stands for itself.
 */
class DeepLinkManager @Inject constructor() {
    private val client = OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).build()

    /** The deep link of [url], else [fallbackUrl]; null when neither is a link. */
    suspend fun resolveAction(url: String, fallbackUrl: String): Uri? = withContext(Dispatchers.IO) {
        val target = if (url.startsWith("http://") || url.startsWith("https://")) {
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (response.isRedirect) response.header("Location") else url
                }
            } catch (e: IOException) {
                fallbackUrl
            }
        } else url
        (target ?: fallbackUrl).let(Uri::parse).takeIf { !it.scheme.isNullOrEmpty() }
    }
}
