/*
 * Describes one discovery row: its query, image and render style, click action, title visibility
 * and refresh value, plus an optional more link and label with parameters.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.DiscoveryRowMore

/**
 * lastRefreshTimestamp is the only var and starts at 0, so it can be changed in place.
 */
data class DiscoveryRow(
    val title: String,
    val type: DiscoveryRowType,
    val imageType: AdapterImageType,
    val query: String,
    val clickAction: ClickAction,
    val showTitle: Boolean,
    val style: Style,
    val refresh: Int,
    val hideAssetTitle: Boolean,
    val hideAssetSubtitle: Boolean,
    val renderType: RenderType,
    var lastRefreshTimestamp: Long = 0L,
    val discoveryRowMore: DiscoveryRowMore?,
    val label: String?,
    val labelParams: List<String>?
)
