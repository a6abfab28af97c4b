/*
 * Sealed, Serializable base for short asset records read from JSON with Gson. Subclasses override
 * the open properties. shouldEnableAutoPlay chooses its result from the concrete subtype first,
 * then from the prices in deals.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * ad is the only mutable property, and every other field is fixed at construction.
 */
sealed class ShortAsset(
        @SerializedName("id") open val id: String,
        @SerializedName("type") open val type: AssetType,
        @SerializedName("title") open val title: String?,
        @SerializedName("label") open val label: String?,
        @SerializedName("desc") open val description: String? = null,
        @SerializedName("images") open val images: ArrayList<AssetImage>,
        @SerializedName("overlays") open val overlays: List<AssetOverlay> = emptyList(),
        @SerializedName("deals") open val deals: List<AssetDeal>? = null,
        @SerializedName("ratingCategories") open val ratingCategories: List<String>? = null,
        @SerializedName("credits") open val credits: List<AssetCredit>? = null,
        @SerializedName("qualities") open val qualities: List<String>? = null,
        @SerializedName("downloadAvailable") open val downloadAvailable: Boolean = false,
        // indicates if asset is sports event
        @SerializedName("sportsEvent") open val sportEvent: Boolean = false,
        @SerializedName("ad") open var ad: String? = null
) : Serializable {
    // series always autoplay; other assets only when a deal is free (missing price counts as free)
    fun shouldEnableAutoPlay(): Boolean {
        // Example: prices 500 and null give true because null counts as 0, while null deals give
        // false and an empty list gives false as well.
        return when (this) {
            is ShortSeriesEpg, is ShortSeriesPvr, is ShortSeriesVod -> true
            else -> deals?.any { (it.price ?: 0) == 0 } ?: false
        }
    }
}
