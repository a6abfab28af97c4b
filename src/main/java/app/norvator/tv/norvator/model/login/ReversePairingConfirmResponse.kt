/*
 * Confirmation reply whose deviceId is nullable, so callers must handle its absence.
 */
package app.norvator.tv.norvator.model.login

import com.google.gson.annotations.SerializedName

data class ReversePairingConfirmResponse(
    @SerializedName("deviceId")
    val deviceId: String?
)
