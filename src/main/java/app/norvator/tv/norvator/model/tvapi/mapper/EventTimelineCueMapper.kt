/*
 * Maps each timeline cue to an EventTimelineCue whose end is position plus duration. When the
 * timeline has a position, the cue also gets an absolute start.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.player.EventTimeline
import app.norvator.tv.norvator.model.player.EventTimelineCue
import app.norvator.tv.norvator.model.player.TimelineCueType

object EventTimelineCueMapper {

    fun map(source: EventTimeline): List<EventTimelineCue> {
        // A timeline start of 1000 and a cue position of 200 give an absolute start of 1200. With
        // no position, the absolute start stays null.
        val eventStartTime: Long? = source.position?.timeInMillis()
        return source.cues.map { response ->
            EventTimelineCue(
                eventStartTime?.let { it + response.position },
                response.position,
                response.position + response.duration,
                response.duration,
                TimelineCueType.parse(response.type),
                response.label
            )
        }
    }
}
