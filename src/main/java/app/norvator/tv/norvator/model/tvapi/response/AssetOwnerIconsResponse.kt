/*
 * Holds the three strings Gson reads for an owner icon: bg, format and url.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class AssetOwnerIconsResponse(
    @SerializedName("bg")
    val bg: String,
    @SerializedName("format")
    val format: String,
    @SerializedName("url")
    val url: String
)
