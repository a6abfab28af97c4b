package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * The constructor is private, so nothing outside this class can create an instance directly. Gson
 * reads "formats" but also accepts "format" as an alternate key.
 */
abstract class PastAsset private constructor(
    id: String,
    type: AssetType,
    title: String, subtitle: String, url: String, images: ArrayList<AssetImage>,
    overlays: List<AssetOverlay>, deals: List<AssetDeal>,
    tags: List<String>, credits: List<AssetCredit>,
    labels: List<String>,
    isAvailable: Boolean,
    @SerializedName("age") val age: Int,
    @SerializedName("startTime") val startTime: Long,
    @SerializedName("endTime") val endTime: Long,
    @SerializedName("genres") val genres: List<AssetInfo>,
    @SerializedName(value = "formats", alternate = ["format"]) val formats: List<AssetInfo>,
    override val seriesId: String,
    override var seriesTitle: String?,
    override val seriesSeason: String,
    override val seriesEpisode: Int?
) : ShortAsset(
    id, type, title, subtitle, url, images, overlays, deals, tags, credits, labels,
    isAvailable
), EpisodeAsset
