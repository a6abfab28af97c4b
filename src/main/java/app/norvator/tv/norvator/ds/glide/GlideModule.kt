/*
 * Replaces how the image loader fetches URLs, using an HTTP client that sends a custom user-agent,
 * shares the process-wide cookie store and gives up on connect, read or write after two seconds
 * each.
 */
package app.norvator.tv.norvator.ds.glide

import android.content.Context
import android.os.Build
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import h6.GlideUrl
import i1.DeviceInfo
import o0.UserAgentInterceptor
import q6.AppGlideModule
import xe.JavaNetCookieJar
import xe.OkHttpClient
import java.io.InputStream
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.TimeUnit

class GlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Installs an accept-all cookie manager only when none exists, so an existing handler is
        // kept; it must run before the cookie jar below reads the default handler.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(CookieManager(null, CookiePolicy.ACCEPT_ALL))
        }

        val userAgent = "Android/" + Build.VERSION.RELEASE + " SgApp/10.0.1 (" + DeviceInfo().userAgent() + ")"

        val client = OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(2, TimeUnit.SECONDS)
            .writeTimeout(2, TimeUnit.SECONDS)
            .addInterceptor(UserAgentInterceptor(userAgent))
            .cookieJar(JavaNetCookieJar(CookieHandler.getDefault()))
            .build()

        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
    }

}
