/*
 * Maps each stream interval, in order, to one progress item: commercial ones as COMMERCIALS, all
 * others as RESTRICTED, with the same start and end.
 */
package e3

import app.norvator.tv.norvator.common.ui.seekbar.ProgressItemType
import app.norvator.tv.norvator.model.player.StreamInterval
import progress.ProgressItem

object StreamIntervalMapper {
    fun toProgressItems(intervals: List<StreamInterval>): List<ProgressItem> = intervals.map {
        ProgressItem(if (it.commercial) ProgressItemType.COMMERCIALS else ProgressItemType.RESTRICTED, it.start, it.end, it)
    }
}
