/*
 * Gson-mapped DRM details: a required system name plus optional custom data, license URL,
 * certificate, license protocol and integer refresh-after value.
 */
package app.norvator.tv.norvator.model.player

import com.google.gson.annotations.SerializedName

data class MediaDRMInfo(
    @SerializedName("system") val system: String,
    @SerializedName("custom") val custom: String?,
    @SerializedName("licenseUrl") val licenseUrl: String?,
    @SerializedName("cert") val cert: String?,
    @SerializedName("licenseProtocol") val licenseProtocol: String?,
    @SerializedName("refreshAfter") val refreshAfter: Int?
)
