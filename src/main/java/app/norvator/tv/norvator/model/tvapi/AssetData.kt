/*
 * Groups a program or episode with its optional channel and series; episode info is flagged as
 * shown by default.
 */
package app.norvator.tv.norvator.model.tvapi

data class AssetData(
    val programOrEpisode: ShortAsset,
    val channel: ShortChannel?,
    val series: ShortAsset?,
    val shouldShowEpisodeInfo: Boolean = true
)
