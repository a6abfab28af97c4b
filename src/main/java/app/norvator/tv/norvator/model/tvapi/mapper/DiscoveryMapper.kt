/*
 * Turns discovery row responses into DiscoveryRow models, dropping rows with no type and giving
 * every other missing field a fixed default. The row type is parsed once and passed both to the
 * row and to Style.parse, so the style can depend on it.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.ClickAction
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.DiscoveryRowType
import app.norvator.tv.norvator.model.tvapi.Style
import app.norvator.tv.norvator.model.tvapi.response.DiscoveryRowResponse

object DiscoveryMapper {
    fun map(source: List<DiscoveryRowResponse>): List<DiscoveryRow> =
        source.filter { it.type != null }.map { response ->
            val type: DiscoveryRowType =
                response.type?.run(DiscoveryRowType.Companion::fromString) ?: DiscoveryRowType.MIXED
            // The flags default differently: a null hideTitle gives true, so the title shows. Null
            // hideAssetTitle and hideAssetSubtitle give false, so asset titles and subtitles stay
            // visible. A missing refresh becomes -1.
            DiscoveryRow(
                response.title,
                type,
                response.imageType?.run(
                    AdapterImageType.Companion::fromString
                ) ?: AdapterImageType.UNDEFINED,
                response.query,
                ClickAction.parse(response.clickAction),
                response.hideTitle != true,
                Style.parse(response.style, type),
                response.refresh ?: -1,
                response.hideAssetTitle == true,
                response.hideAssetSubtitle == true,
                RenderTypeMapper.map(response.renderType),
                discoveryRowMore = response.discoveryRowMore,
                label = response.label,
                labelParams = response.labelParams
            )
        }
}
