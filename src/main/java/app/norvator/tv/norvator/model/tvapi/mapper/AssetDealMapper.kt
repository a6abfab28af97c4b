/*
 * Converts deal responses to AssetDeal values one for one, keeping their order.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.response.AssetDealResponse

object AssetDealMapper {
    /**
     * Name, offers and price pass through; a null start or end stays null and never reaches
     * timeInMillis.
     */
    fun map(source: List<AssetDealResponse>): List<AssetDeal> = source.map { deal ->
        AssetDeal(
            name = deal.name,
            offers = deal.offers,
            pickAndMixOffers = deal.pickAndMixOffers,
            price = deal.price,
            startTime = deal.startTime?.let { timeInMillis(it) },
            endTime = deal.endTime?.let { timeInMillis(it) }
        )
    }
}
