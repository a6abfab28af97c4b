/*
 * Describes one link in a login response: its label, target function, action, placement and
 * alignment, plus an optional AuthenticationOSD.
 */
package app.norvator.tv.norvator.model.tvapi_login.response

import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The JSON key href fills function, so Gson must turn that value into an AuthenticationFunction.
 */
class Link(
    @SerializedName("label")
    val label: String,
    @SerializedName("href")
    val function: AuthenticationFunction,
    @SerializedName("descriptionLabel")
    val descriptionLabel: String? = null,
    @SerializedName("action")
    val action: String,
    @SerializedName("position")
    val position: String,
    @SerializedName("align")
    val alignment: String,
    @SerializedName("authenticationOSD")
    val authenticationOSD: AuthenticationOSD? = null
) : Serializable {

    companion object {
        const val LINK_FUNCTIONS = "function"
        const val LINK_POSITION_FORM = "form"
        const val LINK_ALIGNMENT_RIGHT = "right"
    }
}
