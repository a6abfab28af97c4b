/*
 * Gson request body that describes this device when it asks for a mirror token: the mirror type, a
 * friendly name, the device id and model, and an integer feature level.
 */
package app.norvator.tv.norvator.model.cast

import com.google.gson.annotations.SerializedName

data class MirrorTokenRequest(
    @SerializedName("mirrorType")
    val mirrorType: String,
    @SerializedName("friendlyName")
    val friendlyName: String,
    @SerializedName("deviceId")
    val deviceId: String,
    @SerializedName("deviceModel")
    val deviceModel: String,
    @SerializedName("featureLevel")
    val featureLevel: Int
)
