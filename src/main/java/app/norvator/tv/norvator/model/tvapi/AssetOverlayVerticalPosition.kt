/*
 * Vertical overlay positions; AssetOverlayMapper matches a response's y to them, ignoring case.
 */
package app.norvator.tv.norvator.model.tvapi

enum class AssetOverlayVerticalPosition {
    TOP, CENTER, BOTTOM
}
