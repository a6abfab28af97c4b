/*
 * Describes one image of an asset by type, size and url, with JSON keys mapped for Gson.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AssetImage(
        @SerializedName("type") val type: AssetImageType,
        @SerializedName("size") val size: AssetImageSize,
        @SerializedName("url") val url: String
) : Serializable
