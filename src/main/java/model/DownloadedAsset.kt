package model

import app.norvator.tv.norvator.model.tvapi.AssetType

/**
 * What the app keeps of a downloaded asset to show and report it offline.
 */
data class DownloadedAsset(
    val assetId: String,
    val title: String,
    val type: AssetType,
    val seriesTitle: String?,
    val episodeNumber: Int?,
    val whatsOnId: String?,
    val actors: List<String>?,
    val genres: List<String>?,
    val tags: List<String>?,
    /** In milliseconds. */
    val duration: Long,
)
