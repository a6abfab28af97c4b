/*
 * What to play next: the next asset, its cue point, series and season titles, and an optional
 * playlist.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.ShortAsset

data class BingeWatchInfo(
    val nextAsset: ShortAsset,
    val cuePoint: CuePoint,
    val seriesTitle: String?,
    val seasonTitle: String?,
    val playlist: String? = null
)
