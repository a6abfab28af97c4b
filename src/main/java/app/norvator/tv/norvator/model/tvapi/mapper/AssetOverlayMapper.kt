/*
 * Turns overlay responses into AssetOverlay values in input order; mapNotNull drops every overlay
 * that maps to null.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AssetOverlay
import app.norvator.tv.norvator.model.tvapi.AssetOverlayHorizontalPosition
import app.norvator.tv.norvator.model.tvapi.AssetOverlayVerticalPosition
import app.norvator.tv.norvator.model.tvapi.response.AssetOverlayResponse

object AssetOverlayMapper {
    /** Overlays with an unknown position are left out. */
    fun map(source: List<AssetOverlayResponse>): List<AssetOverlay> = source.mapNotNull { overlay ->
        val x = AssetOverlayHorizontalPosition.values().firstOrNull { it.name.equals(overlay.x, ignoreCase = true) }
        // Both axes must match: x "left" with y "middle" leaves y null and the overlay is dropped;
        // "center" fits either axis.
        val y = AssetOverlayVerticalPosition.values().firstOrNull { it.name.equals(overlay.y, ignoreCase = true) }
        if (x != null && y != null) AssetOverlay(x, y, overlay.url) else null
    }
}
