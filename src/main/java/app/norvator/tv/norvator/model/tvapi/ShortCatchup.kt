/*
 * Describes a catch-up program as a data record whose fields Gson can fill from JSON, and passes
 * its shared fields up to PastAsset with the asset type fixed to CATCHUP. The four label flags
 * satisfy VODLabelAsset, while trailer, duration and the two period fields exist only on this
 * class.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * seriesTitle is the only var, so it alone can change after construction. An empty list and a null
 * go to the parent positionally, after genres and after seriesEpisode, so they must stay at the
 * positions the parent's parameter order expects. activationPeriod and rentalPeriod fall back to 0
 * only when Kotlin callers omit them.
 */
data class ShortCatchup(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val description: String?,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    override val deals: List<AssetDeal>?,
    override val startTime: Long,
    override val endTime: Long,
    override val genres: List<AssetInfo>?,
    override val ratingCategories: List<String>?,
    override val credits: List<AssetCredit>?,
    override val qualities: List<String>?,
    override val downloadAvailable: Boolean,
    @SerializedName("trailer") val trailer: Boolean?,
    @SerializedName("duration") val duration: Int,
    override val age: Int,
    @SerializedName("activationPeriod") val activationPeriod: Int = 0,
    @SerializedName("rentalPeriod") val rentalPeriod: Int = 0,

    /** Series extras **/
    override val seriesId: String?,
    override var seriesTitle: String?,
    override val seriesSeason: String?,
    override val seriesEpisode: Int?,

    /**Extra field of VODLabelAsset**/
    override val isPromo: Boolean,
    override val isNewlyAdded: Boolean,
    override val isNewEpisodes: Boolean,
    override val isLastChance: Boolean

) : PastAsset(
    id = id,
    type = AssetType.CATCHUP,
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
    emptyList(),
    /** Series extras **/
    seriesId = seriesId,
    seriesTitle = seriesTitle,
    seriesSeason = seriesSeason,
    seriesEpisode = seriesEpisode,
    null
), VODLabelAsset
