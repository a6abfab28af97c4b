/*
 * Describes an overlay image for an asset: its url and its horizontal and vertical placement, with
 * JSON keys mapped for Gson.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AssetOverlay(
        @SerializedName("horizontalPosition") val horizontalPosition: AssetOverlayHorizontalPosition,
        @SerializedName("verticalPosition") val verticalPosition: AssetOverlayVerticalPosition,
        @SerializedName("url") val url: String
) : Serializable
