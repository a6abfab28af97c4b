/*
 * Image kinds; AssetImageMapper matches response types to these names, ignoring case.
 */
package app.norvator.tv.norvator.model.tvapi

enum class AssetImageType {
    PORTRAIT, LANDSCAPE, CHANNEL_LOGO
}
