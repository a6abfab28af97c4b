/*
 * Describes one electronic programme guide entry that Gson can fill from JSON and that passes its
 * shared asset fields to PastAsset. The entry is tagged as EPG, with no channel object, while it
 * keeps its own channelId and channelTitle. It adds restart, replay and network recording flags
 * and checks whether the programme covers a shifted point in time.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import com.google.gson.annotations.SerializedName

/**
 * The three availability flags exist only on this class, and each annotation binds it to a JSON
 * key of the same name.
 */
data class ShortEpg(
        override val id: String,
        override val title: String,
        override val label: String?,
        override val description: String?,
        override val images: ArrayList<AssetImage>,
        override val overlays: List<AssetOverlay>,
        override val deals: List<AssetDeal>?,
        override val seriesSeason: String?,
        override val seriesEpisode: Int?,
        override val startTime: Long,
        override val endTime: Long,
        override val genres: List<AssetInfo>?,
        override val formats: List<AssetInfo>?,
        override val ratingCategories: List<String>?,
        override val credits: List<AssetCredit>?,
        override val qualities: List<String>?,
        override val channelId: String?,
        override val age: Int,
        override val downloadAvailable: Boolean,

        @SerializedName("isRestartAvailable")
        val isRestartAvailable: Boolean,

        @SerializedName("isReplayAvailable")
        val isReplayAvailable: Boolean,

        @SerializedName("isNpvrAvailable")
        val isNpvrAvailable: Boolean,

        override val seriesId: String?,
        override var seriesTitle: String?,
        override val isHighlighted: Boolean,
        override val isLive: Boolean,
        override val assetLabel: AssetLabel? = null,
        override val tvGuideAssetLabel: AssetLabel? = null,
        override val channelTitle: String? = null
) : PastAsset(
        id = id,
        type = AssetType.EPG,
        title = title,
        label = label,
        description = description,
        images = images,
        overlays = overlays,
        deals = deals,
        ratingCategories = ratingCategories,
        credits = credits,
        qualities = qualities,
        downloadAvailable = downloadAvailable,
        age = age,
        startTime = startTime,
        endTime = endTime,
        genres = genres,
        formats = formats,
        seriesId = seriesId,
        seriesTitle = seriesTitle,
        seriesSeason = seriesSeason,
        seriesEpisode = seriesEpisode,
        channel = null
), ShortAssetWithChannel, StaticLabelAsset, LabeledAsset {
    // Both ends are inclusive, so a programme from 1000 to 2000 still counts as playing at exactly
    // 2000.
    val playingRange: LongRange
        get() = startTime..endTime

    /** Whether the programme is on air at the current TV API time shifted back by [offset]. */
    fun isCurrentlyPlaying(offset: Long = 0L): Boolean {
        val range = playingRange
        // A positive offset looks into the past, for example nowInTvApi 2200 with offset 300 gives
        // 1900.
        val time = nowInTvApi - offset
        // The time 1900 lies within 1000..2000, so the result is true, and if endTime is before
        // startTime no time matches.
        return range.first <= time && time <= range.last
    }
}
