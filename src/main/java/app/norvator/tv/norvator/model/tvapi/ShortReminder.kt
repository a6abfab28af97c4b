/*
 * A reminder's id and its asset's id as Gson reads them; assetId may be null.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class ShortReminder(
    @SerializedName("id") val id: String,
    @SerializedName("assetId") val assetId: String?
)
