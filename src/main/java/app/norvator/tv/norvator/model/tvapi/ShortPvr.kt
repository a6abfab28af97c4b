/*
 * Models a recorded programme as a PastAsset whose type is fixed to PVR, with its channel exposed
 * through ShortAssetWithChannel. It adds recordedId, which toShortRecording combines with the
 * channel and time range to build a ShortRecording.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * ratingLabel is always passed to PastAsset as null, and channelTitle is null unless the caller
 * supplies it.
 */
data class ShortPvr(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val description: String?,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    override val startTime: Long,
    override val endTime: Long,
    override val genres: List<AssetInfo>?,
    override val formats: List<AssetInfo>?,
    override val ratingCategories: List<String>?,
    override val credits: List<AssetCredit>?,
    override val deals: List<AssetDeal>?,
    override val qualities: List<String>?,
    override val downloadAvailable: Boolean,
    @SerializedName("channelId")
    override val channelId: String?,
    @SerializedName("recordedId")
    val recordedId: String,
    override val age: Int,
    override val seriesId: String?,
    override var seriesTitle: String?,
    override val seriesSeason: String?,
    override val seriesEpisode: Int?,
    override val channelTitle: String? = null
) : PastAsset(id = id, type = AssetType.PVR, title = title,
    label = label,
    description = description, images = images, overlays = overlays, deals = deals,
    ratingCategories = ratingCategories, credits = credits, qualities = qualities,
    downloadAvailable = downloadAvailable, age = age,
    startTime = startTime, endTime = endTime, genres = genres, formats = formats,
    seriesId = seriesId, seriesTitle = seriesTitle, seriesSeason = seriesSeason, seriesEpisode = seriesEpisode,
    ratingLabel = null), ShortAssetWithChannel {

    // A null channelId becomes an empty string, so the ShortRecording always receives a non-null
    // channel, while startTime and endTime are passed unchanged.
    fun toShortRecording(): ShortRecording = ShortRecording(recordedId, channelId.orEmpty(), startTime, endTime)
}
