/*
 * Describes one image as type, size and URL strings, each read by Gson from the JSON key of the
 * same name.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class AssetImageResponse(
    @SerializedName("type")
    val type: String,
    @SerializedName("size")
    val size: String,
    @SerializedName("url")
    val url: String
)
