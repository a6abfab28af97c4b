@file:JvmName("UserEntitlementsKt")

package app.norvator.tv.norvator.model.entitlements

import app.norvator.tv.norvator.model.tvapi.AssetDeal

// Rentable when at least one deal carries offers or a price.
fun List<AssetDeal>?.isRentable(): Boolean {
    // Null list gives false; a deal with an empty offer list and no price does not count.
    return this?.count {
        !it.offers.isNullOrEmpty() || it.price != null
    }?.let { it > 0 } ?: false
}

/**
 * Flattens offers of all deals in order, keeping duplicates; null deals or null offers give an
 * empty list.
 */
val List<AssetDeal>?.offerIds: List<String>
    get() = this?.flatMap {
        it.offers ?: emptyList()
    } ?: emptyList()
