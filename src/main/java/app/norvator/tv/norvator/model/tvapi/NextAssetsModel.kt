package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

/**
 * @param seriesGrouped Whether the next episodes are grouped by series
 * */
data class NextAssetsModel(
    val nextAsset: String?,
    val assets: List<ShortAsset>,
    val seriesGrouped: Boolean,
    val playlist: String?,
    val deletableType: DeletableType?
) : Serializable
