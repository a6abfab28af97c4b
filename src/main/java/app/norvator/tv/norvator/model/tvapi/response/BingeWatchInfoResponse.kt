/*
 * Raw binge-watch data: the JSON "asset" fills shortAssetResponse, and cuePoint may be null.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class BingeWatchInfoResponse(
    @SerializedName("asset") val shortAssetResponse: ShortAssetResponse,
    @SerializedName("cuePoint") val cuePoint: CuePoint?
)
