/*
 * Immutable button display state; the defaults give a hidden button with no title or icon.
 */
package app.norvator.tv.norvator.model.vod

data class ButtonModel(
    val visible: Boolean = false,
    val title: String? = null,
    val hasUnfinishedStopMarker: Boolean = false,
    val icon: String? = null,
    val shouldShowEpisodeInfo: Boolean = true
)
