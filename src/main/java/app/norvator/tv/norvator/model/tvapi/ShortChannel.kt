/*
 * Models a linear channel read from JSON by Gson, handing ShortAsset fixed values (CHANNEL type,
 * an empty list, nulls and false flags) and adding channel data such as its number, replay
 * settings, now and next programmes and optional labels. Only getFlattenedDealIds adds behaviour,
 * copying offer ids out of the deals.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import com.google.gson.annotations.SerializedName

/**
 * Short asset that represents the channel (linear) type
 */
data class ShortChannel(override val id: String,
                        override val title: String,
                        override val label: String?,
                        override val images: ArrayList<AssetImage>,
                        override val deals: List<AssetDeal>?,
                        @SerializedName("logicalChannelNumber") val logicalChannelNumber: Int,
                        @SerializedName("replayDelay") val replayDelay: Int,
                        @SerializedName("replayExpiry") val replayExpiry: Int,
                        @SerializedName("pinProtected") val pinProtected: Boolean?,
                        @SerializedName("now") val now: ShortAsset?,
                        @SerializedName("next") val next: ShortAsset?,
                        @SerializedName("isNpvrAvailable") val isNpvrAvailable: Boolean,
                        @SerializedName("isRestartAvailable") val isRestartAvailable: Boolean,
                        override val assetLabel: AssetLabel? = null,
                        override val tvGuideAssetLabel: AssetLabel? = null):
        ShortAsset(id, AssetType.CHANNEL, title, label, null, images, emptyList(), deals, null, null, null, false, false), LabeledAsset {

    /**
     * Offer ids of the first deal, or an empty list when there are no deals.
     */
    fun getFlattenedDealIds(): List<String> {
        val list = ArrayList<String>()
        // This guard comes before deals[0], which would throw on an empty list.
        if (deals.isNullOrEmpty()) {
            return emptyList()
        }
        // Later deals are ignored: deals [A(offers [x, y]), B(offers [z])] gives [x, y].
        val dealList = deals[0].offers
        // When the first deal has null offers, the empty list is returned.
        dealList?.let {
            for (item in dealList) {
                list.add(item)
            }
        }
        // A fresh list is returned, so callers cannot change the deal's own offers through it.
        return list
    }
}
