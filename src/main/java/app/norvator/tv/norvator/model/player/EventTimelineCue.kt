/*
 * Cue with start and end positions, duration, typed kind and optional label.
 */
package app.norvator.tv.norvator.model.player

data class EventTimelineCue(
    val timeStampPosition: Long?,
    val position: Int,
    val endPosition: Int,
    val duration: Int,
    val type: TimelineCueType,
    val label: String?
)
