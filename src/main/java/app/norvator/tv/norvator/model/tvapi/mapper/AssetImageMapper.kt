/*
 * Builds AssetImage values from image responses, keeping input order and leaving the source list
 * as it is.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetImageSize
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.response.AssetImageResponse

object AssetImageMapper {
    /** Images of an unknown type are left out. */
    fun map(source: ArrayList<AssetImageResponse>): ArrayList<AssetImage> {
        val images = ArrayList<AssetImage>()
        source.forEach { image ->
            val type = AssetImageType.values().firstOrNull { it.name.equals(image.type, ignoreCase = true) }
            if (type != null) images += AssetImage(type, AssetImageSize.fromString(image.size), image.url)
        }
        return images
    }
}
