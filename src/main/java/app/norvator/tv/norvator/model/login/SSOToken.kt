/*
 * Wraps the ssotoken JSON value, which defaults to an empty string when absent.
 */
package app.norvator.tv.norvator.model.login

import com.google.gson.annotations.SerializedName

data class SSOToken(
    @SerializedName("ssotoken")
    var ssoToken: String = ""
)
