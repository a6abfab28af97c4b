/*
 * Holds an overlay's url plus its x and y values, with all three kept as strings.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class AssetOverlayResponse(
    @SerializedName("x")
    val x: String,
    @SerializedName("y")
    val y: String,
    @SerializedName("url")
    val url: String
)
