/*
 * Gson maps a deal's JSON object onto this class, filling startTime and endTime from the "start"
 * and "end" keys.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so an absent key leaves null, and the times stay unparsed strings.
 */
data class AssetDealResponse(
    @SerializedName("name")
    val name: String?,
    @SerializedName("offers")
    val offers: List<String>?,
    @SerializedName("pickAndMixOffers")
    val pickAndMixOffers: List<String>?,
    @SerializedName("price")
    val price: Int?,
    @SerializedName("start")
    val startTime: String?,
    @SerializedName("end")
    val endTime: String?
)
