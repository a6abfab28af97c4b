/*
 * Gson-mapped rental input: PIN, integer price and an optional voucher that defaults to null.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class RentParameters(
    @SerializedName(value = "pin") val pin: String,
    @SerializedName(value = "price") val price: Int,
    @SerializedName(value = "voucher") val voucher: String? = null
)
