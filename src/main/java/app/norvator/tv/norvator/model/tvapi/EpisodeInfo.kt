/*
 * Pairs a possibly null episode with a flag that defaults to true.
 */
package app.norvator.tv.norvator.model.tvapi

data class EpisodeInfo(
    val episode: ShortAsset?,
    val shouldShowEpisodeInfo: Boolean = true
)
