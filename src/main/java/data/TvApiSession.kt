/*
 * Keeps the session token, chosen member and chosen device in a private preferences file so they
 * outlast the process, and as an OkHttp interceptor puts the stored token on each request as it
 * goes out.
 */
package data

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The TV API session token of the logged-in user, sent with every call as a bearer token.
 */
class TvApiSession(context: Context) : Interceptor {
    private val prefs = context.getSharedPreferences("tvapi_session", Context.MODE_PRIVATE)

    /**
     * Setting null removes the key, because putString with null acts as a remove, so the getter
     * then answers null.
     */
    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    /** The member (profile) picked for this session. */
    var memberId: String?
        get() = prefs.getString(KEY_MEMBER, null)
        set(value) = prefs.edit().putString(KEY_MEMBER, value).apply()

    fun setSelectedMemberId(id: String?) {
        memberId = id
    }

    /** The reseller of the logged-in account, when its login named one. */
    fun getResellerId(): String? = prefs.getString(KEY_RESELLER, null)
    /** The device (set-top box or smart TV) picked to be controlled. */
    var selectedDeviceId: String?
        get() = prefs.getString(KEY_DEVICE, null)
        set(value) = prefs.edit().putString(KEY_DEVICE, value).apply()

    override fun intercept(chain: Interceptor.Chain): Response {
        // With no token the request goes on unchanged, for example before the first login has
        // stored one.
        val token = token ?: return chain.proceed(chain.request())
        // header() replaces any Authorization header the request already had, so the stored token
        // is always the one sent.
        return chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
    }

    private companion object {
        const val KEY_TOKEN = "token"
        const val KEY_MEMBER = "member"
        const val KEY_RESELLER = "reseller"
        const val KEY_DEVICE = "selected_device"
    }
}
