/*
 * Models a short-form video-on-demand item for Gson: common catalogue fields are passed up to
 * ShortAsset with the type fixed to AssetType.VOD. The VOD-only values (duration, age, year,
 * trailer flag, genres, activation and rental periods) are mapped by their JSON keys.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import com.google.gson.annotations.SerializedName

/**
 * Series and label fields fulfil the episode and label interfaces listed after ShortAsset.
 * seriesTitle and assetOwner are var, so they can be reassigned after construction. Since this is
 * a data class, reassigning them changes equals and hashCode.
 */
data class ShortVod(

        override val id: String,
        override val title: String,
        override val label: String?,
        override val description: String?,
        override val images: ArrayList<AssetImage>,
        override val overlays: List<AssetOverlay>,
        override val deals: List<AssetDeal>?,
        override val ratingCategories: List<String>?,
        override val credits: List<AssetCredit>?,
        override val qualities: List<String>?,
        override val downloadAvailable: Boolean,

        @SerializedName("duration")
        val duration: Int,

        @SerializedName("age")
        val age: Int,

        @SerializedName("year")
        val year: Int,

        override val owner: String?,

        @SerializedName("trailer")
        val trailer: Boolean,

        @SerializedName("genres")
        val genres: List<AssetInfo>?,

        @SerializedName("activationPeriod")
        val activationPeriod: Int = 0,

        @SerializedName("rentalPeriod")
        val rentalPeriod: Int = 0,

        override val seriesId: String?,

        override var seriesTitle: String?,

        override val seriesSeason: String?,

        override val seriesEpisode: Int?,

        override val assetLabel: AssetLabel? = null,

        override val tvGuideAssetLabel: AssetLabel? = null,

        override var assetOwner: AssetOwner? = null,

        override val sportEvent: Boolean,

        override val isPromo: Boolean,

        override val isNewlyAdded: Boolean,

        override val isNewEpisodes: Boolean,

        override val isLastChance: Boolean

) : ShortAsset(id, AssetType.VOD, title, label, description, images, overlays, deals, ratingCategories, credits, qualities, downloadAvailable, sportEvent, ), EpisodeAsset, VodAsset, LabeledAsset, VODLabelAsset
