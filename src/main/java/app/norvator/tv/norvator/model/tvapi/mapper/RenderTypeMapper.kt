/*
 * Maps render type strings to RenderType, matching case exactly. Null, an unknown string or any
 * other casing falls back to Regular.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.RenderType

object RenderTypeMapper {

    fun map(type: String?): RenderType = when (type) {
        "Icon" -> RenderType.Icon
        "Spotlight" -> RenderType.Spotlight
        "Highlight" -> RenderType.HighLight
        "Banner" -> RenderType.Banner
        else -> RenderType.Regular
    }
}
