/*
 * Checks one bit of a product's offers bitmask; for example, offerBit 3 tests mask 0x8.
 */
package app.norvator.tv.norvator.ds.models

import app.norvator.tv.norvator.model.Product

object UProduct {

    @JvmStatic
    fun containsOffer(product: Product, offerBit: Long): Boolean {
        val offerMask = 0x1L shl offerBit.toInt()
        return product.offers and offerMask != 0L
    }
}
