/*
 * Holds the login response that Gson fills from the JSON keys named in each SerializedName, and
 * gives callers the access token only together with its lifetime.
 */
package app.norvator.tv.norvator.model.login

import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn

import com.google.gson.annotations.SerializedName

/**
 * The token field is private, so other code can reach it only through expirableToken.
 */
data class TvApiLoginResult(
    /** Access token. This has a limited lifetime. See #expirableToken. */
    @SerializedName("token") private val token: String = "",
    @SerializedName("reload") val reload: Boolean?,
    @SerializedName("userName") val userName: String,
    @SerializedName("communityName") val communityName: String,
    /** Brand name. */
    @SerializedName("brandName") val brandName: String,
    @SerializedName("consent") val hasConsentBeenGiven: Boolean,
    @SerializedName("language") val lang: String?,
    @SerializedName("ssoToken") val ssoToken: String?,
    @SerializedName("refreshToken") val refreshToken: String?,
    @SerializedName("demo") val demo: Boolean?,
    /** Duration in seconds until the #token expires. */
    @SerializedName("token_expiry") val tokenExpirySeconds: Int?,
    @SerializedName("params") val params: SessionParams?,
    @SerializedName("resellerId") val resellerId: String?,
    @SerializedName("update") val update: Boolean?,
    @SerializedName("userLogin") val userLogin: String?,
    @SerializedName("userId") val userGUID: String?
) {
    /**
     * expireIn is called again on every read of this property. For example, a token_expiry of 3600
     * passes 3600, and a missing token_expiry passes Int.MAX_VALUE.
     */
    val expirableToken: Expirable<String>
        get() = token.expireIn(tokenExpirySeconds ?: Int.MAX_VALUE)
}
