/*
 * Finds the cue that covers a playback position, and tells whether a cue is an intro or summary.
 */
@file:JvmName("EventTimelineCueKt")

package app.norvator.tv.norvator.model.player

/**
 * Start is inclusive and end exclusive, so position 10 matches a cue spanning 10 to 20 but 20 does
 * not; the first match in list order wins, else null.
 */
fun List<EventTimelineCue>.getCurrentCue(position: Long): EventTimelineCue? {
    forEach { cue ->
        if (position >= cue.position && position < cue.endPosition) {
            return cue
        }
    }

    return null
}

fun EventTimelineCue.isOnScreenType(): Boolean =
    type == TimelineCueType.INTRO || type == TimelineCueType.SUMMARY
