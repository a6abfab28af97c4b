/*
 * Serializable credit group: one label with its people, tied to an asset.
 */
package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

data class CreditData(val label: String, val items: List<String>, val assetId: String, val isClickable: Boolean) : Serializable {
    /**
     * The map key becomes the label, and each credit's person becomes an item, in order.
     */
    constructor(mapEntry: Map.Entry<String, List<AssetCredit>>, assetId: String, isClickable: Boolean) :
            this(mapEntry.key, mapEntry.value.map { it.person }, assetId, isClickable)
}
