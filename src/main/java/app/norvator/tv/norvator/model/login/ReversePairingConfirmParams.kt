/*
 * Gson request body with a required text and an optional removeDevice string.
 */
package app.norvator.tv.norvator.model.login

import com.google.gson.annotations.SerializedName

data class ReversePairingConfirmParams(
    @SerializedName("text")
    val text: String,
    @SerializedName("removeDevice")
    val removeDevice: String?
)
