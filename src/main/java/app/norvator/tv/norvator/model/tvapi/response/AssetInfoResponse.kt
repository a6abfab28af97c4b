/*
 * Pairs a title with a label, both read by Gson from the matching JSON keys.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class AssetInfoResponse(
    @SerializedName("title")
    val title: String,
    @SerializedName("label")
    val label: String
)
