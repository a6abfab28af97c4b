/*
 * Holds a single PIN, which Gson writes under the key pin.
 */
package app.norvator.tv.norvator.model.parentalControl

import com.google.gson.annotations.SerializedName

data class PinVerification(
        @SerializedName("pin")
        var pin: String
)
