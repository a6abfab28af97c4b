/*
 * Holds a list of ShortAssetResponse entries parsed by Gson, together with optional fields that
 * describe the list as a whole.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

/**
 * Only assets is declared non-null; nextAsset, seriesGrouped, playlist and deletable become null
 * when their keys are missing.
 */
data class AssetListResponse(
    @SerializedName("nextAsset")
    val nextAsset : String?,
    @SerializedName("assets")
    val assets : List<ShortAssetResponse>,
    @SerializedName("seriesGrouped")
    val seriesGrouped : Boolean?,
    @SerializedName("playlist")
    val playlist : String?,
    @SerializedName("deletable")
    val deletable : String?,
)
