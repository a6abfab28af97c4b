package progress

import app.norvator.tv.norvator.common.ui.seekbar.ProgressItemType

/** A segment of the seek bar, from startTime to endTime (ms). */
data class ProgressItem(val type: ProgressItemType, val startTime: Long, var endTime: Long, val tag: Any?)

/** The segment that holds the position, null when none does. */
fun List<ProgressItem>.getItemAt(position: Long): ProgressItem? = firstOrNull { position >= it.startTime && position < it.endTime }
