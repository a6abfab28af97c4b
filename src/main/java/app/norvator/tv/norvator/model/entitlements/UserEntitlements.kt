/*
 * Holds a user's entitlement lists and account flags, and decides playback rights by matching an
 * asset's deals against them.
 */
package app.norvator.tv.norvator.model.entitlements

import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.ShortAsset

import com.google.gson.annotations.SerializedName

data class UserEntitlements(
    @SerializedName("products")
    val products: List<ProductEntitlement> = emptyList(),
    @SerializedName("offers")
    val offers: List<OfferEntitlement> = emptyList(),
    @SerializedName("assets")
    val assets: List<AssetEntitlement> = emptyList(),
    @SerializedName("demo")
    val isDemo: Boolean = false,
    @SerializedName("paying")
    val isPaying: Boolean = false,
    @SerializedName("voucher")
    val isVoucher: Boolean = false,
) {
    fun getAssetAvailability(assetId: String): AssetEntitlement? {
        return assets.find { it.id == assetId }
    }

    fun isEntitledToPlay(asset: ShortAsset): Boolean {
        return isEntitledToPlay(asset.id, asset.deals)
    }

    fun isEntitledToPlay(assetId: String, deals: List<AssetDeal>?): Boolean {
        val isRentable = deals.isRentable()
        // An asset is free if none of its deals carries offers or a price, so it plays with no
        // entitlement.
        if (!isRentable) return true
        val offerIds = deals.offerIds
        val assetAvailability = getAssetAvailability(assetId)
        // A matching asset entitlement decides alone by its date range, even when that range is
        // invalid; only without one does any deal offer id matching a held offer allow playback.
        return assetAvailability?.isAssetValid() ?: offerIds.any { id ->
            offers.any { offer -> offer.id == id }
        }
    }
}
