/*
 * Gson reads the offer's id from the JSON key "id".
 */
package app.norvator.tv.norvator.model.entitlements

import com.google.gson.annotations.SerializedName

data class OfferEntitlement(@SerializedName("id") val id: String)
