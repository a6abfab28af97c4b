package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * Base of the assets with a start and end time. Gson reads "formats" but also accepts "format" as an
 * alternate key.
 */
abstract class PastAsset(
    id: String,
    type: AssetType,
    title: String?,
    label: String? = null,
    description: String? = null,
    images: ArrayList<AssetImage>,
    overlays: List<AssetOverlay> = emptyList(),
    deals: List<AssetDeal>? = null,
    ratingCategories: List<String>? = null,
    credits: List<AssetCredit>? = null,
    qualities: List<String>? = null,
    downloadAvailable: Boolean = false,
    @SerializedName("age") open val age: Int,
    @SerializedName("startTime") open val startTime: Long,
    @SerializedName("endTime") open val endTime: Long,
    @SerializedName("genres") open val genres: List<AssetInfo>? = null,
    @SerializedName(value = "formats", alternate = ["format"]) open val formats: List<AssetInfo>? = null,
    override val seriesId: String? = null,
    override var seriesTitle: String? = null,
    override val seriesSeason: String? = null,
    override val seriesEpisode: Int? = null,
    channel: ShortChannel? = null,
    ratingLabel: String? = null
) : ShortAsset(
    id, type, title, label, description, images, overlays, deals, ratingCategories, credits, qualities,
    downloadAvailable
), EpisodeAsset
