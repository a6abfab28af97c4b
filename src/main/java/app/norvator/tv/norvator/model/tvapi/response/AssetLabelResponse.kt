/*
 * Gson fills a label's text, id and colour, mapping the JSON key "bgColor" onto backgroundColor.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class AssetLabelResponse(
    @SerializedName("label")
    val label: String,
    @SerializedName("bgColor")
    val backgroundColor: String,
    @SerializedName("id")
    val id: String
)
