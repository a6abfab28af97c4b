/*
 * Starts binge-watch playback of the next asset: it tags a matching episode with the series title,
 * refreshes it, then plays it from the cue point.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.norvator.tv.norvator.model.tvapi.response.SeriesInfo

internal suspend fun bingeWatchLoader(
    bingeWatchInfo: BingeWatchInfo,
    activity: PlayerActivity,
    assetId: String,
    seriesInfo: SeriesInfo?,
) {
    // Any other asset type, or an episode that fails the series match, goes on unchanged to the
    // refresh below.
    val bingeShortAsset = bingeWatchInfo.nextAsset
    (bingeShortAsset as? EpisodeAsset)
        ?.takeIf { activity.isMatchingSeries(it, seriesInfo) }
        ?.apply { seriesTitle = seriesInfo?.seriesTitle }

    val shortAsset = activity.playerViewModel.refreshAsset(bingeShortAsset)
    val bingeWatchCuePoint = bingeWatchInfo.cuePoint.time
    activity.playBingeWatch(shortAsset, bingeWatchCuePoint, assetId)
}
