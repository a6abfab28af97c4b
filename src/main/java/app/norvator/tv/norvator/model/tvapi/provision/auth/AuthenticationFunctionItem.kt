/*
 * Per-function settings for a provider: an endpoint plus SSO scope, service, company, application
 * and register values, all nullable; the Kotlin names drop the JSON m7sso prefix except
 * m7ssoRegister.
 */
package app.norvator.tv.norvator.model.tvapi.provision.auth

import com.google.gson.annotations.SerializedName

data class AuthenticationFunctionItem(
    @SerializedName("endpoint")
    val endpoint: String?,
    @SerializedName("m7ssoScope")
    val ssoScope: String?,
    @SerializedName("m7ssoService")
    val ssoService: String?,
    @SerializedName("m7ssoCompanyName")
    val ssoCompanyName: String?,
    @SerializedName("m7ssoApplication")
    val ssoApplication: String?,
    @SerializedName("m7ssoRegister")
    val m7ssoRegister: String?,
)
