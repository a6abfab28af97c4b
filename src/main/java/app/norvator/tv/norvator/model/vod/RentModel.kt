/*
 * Holds the rental state of one asset, with its owner, deals, entitlement and rental periods, as
 * an immutable value.
 */
package app.norvator.tv.norvator.model.vod

import app.norvator.tv.norvator.model.entitlements.AssetEntitlement
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.AssetOwner

data class RentModel(
    val assetId: String,
    val assetTitle: String,
    val assetOwner: AssetOwner?,
    val isEpisode: Boolean,
    val type: RentType,
    val isRented: Boolean,
    val entitlement: AssetEntitlement?,
    val deals: List<AssetDeal>?,
    val shouldShowRentOption: Boolean,
    val activationPeriodInDays: Long,
    val rentalPeriodInHours: Long
) {
    /**
     * Returns a copy with only the entitlement replaced and leaves this instance unchanged;
     * passing null clears it in the copy.
     */
    fun updateEntitlement(entitlement: AssetEntitlement?): RentModel {
        return copy(entitlement = entitlement)
    }
}
