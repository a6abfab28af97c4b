/*
 * Passes every answer on unchanged. Only a failed answer is read, and only through a peeked copy
 * of its body, so the caller can still read the body itself.
 */
package app.norvator.tv.norvator.ds.network.interceptor

import app.norvator.tv.norvator.model.common.BackoffOSDData
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import com.google.gson.Gson
import events.BackoffEvent
import okhttp3.Interceptor
import okhttp3.Response

/** Hands the backoff of a TV API error answer (the seconds to wait before calling again) to the [BackoffEvent]. */
class BackoffInterceptor(private val backoffEvent: BackoffEvent, private val gson: Gson) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful) return response
        // A body that does not parse as such an error gives null here, and then no event is
        // published.
        val error = runCatching { gson.fromJson(response.peekBody(Long.MAX_VALUE).string(), GenericErrorResponse::class.java) }.getOrNull()
        // Only a positive backoff is published, together with the error's message; a backoff of
        // zero, or none at all, publishes nothing.
        error?.backoff?.takeIf { it > 0 }?.let { backoffEvent.publish(BackoffOSDData(error.message, it)) }
        return response
    }
}
