/*
 * Passes every answer through unchanged except one with code 401.
 */
package app.norvator.tv.norvator.ds.network.interceptor

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import httpclient.HttpResponse
import okhttp3.Interceptor
import okhttp3.Response

/**
 * A TV API answer 401 means the session is gone: the app is told to log in again ("re-login",
 * which ExApplication routes to the screen in front) and the call fails.
 */
class UnauthenticatedInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code != 401) return response
        // The body is read before the answer is closed, so the thrown exception carries both the
        // code and the text while the connection is freed.
        val body = response.body?.string()
        response.close()
        // The broadcast goes out before the throw, so the re-login starts even when the caller
        // swallows the exception.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("re-login"))
        throw UnauthenticatedResponseException(HttpResponse(response.code, body))
    }
}
