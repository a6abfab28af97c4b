/*
 * Converts a binge-watch response into BingeWatchInfo: it maps the short asset, uses CuePoint("",
 * 0) when no cue point arrives, and leaves the last two fields null.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfoResponse
import app.norvator.tv.norvator.model.tvapi.response.CuePoint

object BingeWatchInfoMapper {
    fun map(source: BingeWatchInfoResponse): BingeWatchInfo {
        return with(source) {
            BingeWatchInfo(
                AssetsMapper.mapShortAsset(shortAssetResponse),
                cuePoint ?: CuePoint("", 0),
                null,
                null
            )
        }
    }
}
