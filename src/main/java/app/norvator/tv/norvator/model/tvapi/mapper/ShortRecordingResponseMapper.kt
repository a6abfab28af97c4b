/*
 * Builds a ShortRecording with id and channel copied and start and end converted by timeInMillis.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.ShortRecording
import app.norvator.tv.norvator.model.tvapi.ShortRecordingResponse

object ShortRecordingResponseMapper {
    fun map(source: ShortRecordingResponse): ShortRecording =
        ShortRecording(source.id, source.channelId, timeInMillis(source.start), timeInMillis(source.end))
}
