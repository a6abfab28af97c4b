/*
 * Maps the JSON key assetId onto the id property via Gson.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class ConverterToTVApiResponse(
        @SerializedName("assetId")
        val id: String
)
