/*
 * Horizontal overlay positions; AssetOverlayMapper matches a response's x to them, ignoring case.
 */
package app.norvator.tv.norvator.model.tvapi

enum class AssetOverlayHorizontalPosition {
    LEFT, CENTER, RIGHT
}
