/*
 * Holds one parsed step of a login exchange: its labels, form inputs, links, per-key validation
 * messages, timer and resend options, and optional account and token data. Gson fills it from
 * JSON, and it is Serializable, so each nested type must be Serializable too.
 */
package app.norvator.tv.norvator.model.tvapi_login.response

import app.norvator.tv.norvator.model.account.AccountBody

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Each JSON key comes from its SerializedName rather than the property name: result fills
 * authenticationResult, formInput fills formInputs and logout fills shouldLogout, while message
 * reads the capitalised key Message.
 */
data class AuthenticationResponse(
    @SerializedName("label")
    val label: String?,
    @SerializedName("labelParams")
    val labelParams: List<String>? = null,
    @SerializedName("result")
    val authenticationResult: AuthenticationResult?,
    @SerializedName("ssoToken")
    val ssoToken: String? = null,
    @SerializedName("step")
    val step: String?,
    @SerializedName("links")
    val links: List<Link>? = null,
    @SerializedName("descriptionLabel")
    val descriptionLabel: String?,
    @SerializedName("ticket")
    val ticket: String? = null,
    @SerializedName("validation")
    val validation: Map<String, List<ValidationMessage>>? = null,
    @SerializedName("formInput")
    val formInputs: List<FormInput>?,
    @SerializedName("proceedLabel")
    val proceedLabel: String?,
    @SerializedName("renderType")
    val renderType: RenderType?,
    @SerializedName("timer")
    val timer: Long? = null,
    @SerializedName("resendable")
    val resendable: Boolean? = null,
    @SerializedName("resendLabel")
    val resendLabel: String? = null,
    @SerializedName("account")
    val account: AccountBody? = null,
    @SerializedName("logout")
    val shouldLogout: Boolean = false,
    @SerializedName("statusCode")
    val statusCode: String? = null,
    @SerializedName("redirect")
    val redirect: String? = null,
    @SerializedName("Message")
    val message: String? = null
) : Serializable {

    companion object {
        /**
         * A const val, so the string is inlined wherever it is used.
         */
        const val MESSAGE_KEY = "_message"
    }
}
