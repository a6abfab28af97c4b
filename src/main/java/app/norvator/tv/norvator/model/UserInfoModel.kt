/*
 * Groups a user's product and offer entitlements with a community name; every field is nullable,
 * so null must be handled apart from empty lists.
 */
package app.norvator.tv.norvator.model

import app.norvator.tv.norvator.model.entitlements.OfferEntitlement
import app.norvator.tv.norvator.model.entitlements.ProductEntitlement

data class UserInfoModel(
    val products: List<ProductEntitlement>?,
    val offers: List<OfferEntitlement>?,
    val communityName: String?
)
