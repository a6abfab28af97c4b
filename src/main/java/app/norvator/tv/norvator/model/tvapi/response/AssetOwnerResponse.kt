/*
 * An asset owner's id and name, plus its icons, null when the JSON has none.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class AssetOwnerResponse(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("icons") val icons: List<AssetOwnerIconsResponse>?
)
