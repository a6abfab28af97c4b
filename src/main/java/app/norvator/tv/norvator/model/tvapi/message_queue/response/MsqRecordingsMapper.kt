/*
 * Turns a recordings reply into MsqRecording objects, keeping only entries that have a channel id
 * and converting the start and end strings to milliseconds through timeInMillis.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

import app.norvator.tv.norvator.model.tvapi.MsqRecording
import app.norvator.tv.norvator.model.tvapi.mapper.timeInMillis

object MsqRecordingsMapper {
    fun map(source: RecordingsResponse): List<MsqRecording> = source.recordings
        .filter { !it.params.channelId.isNullOrBlank() }
        .map {
            // The preceding filter ensures channelId is neither null nor blank, so its !! cannot
            // throw; images are copied into a new ArrayList.
            MsqRecording(
                description = it.description,
                title = it.title,
                id = it.id,
                recordingType = it.type,
                images = ArrayList(it.images),
                isWatched = it.params.isWatched,
                channelTitle = it.params.channelTitle,
                channelId = it.params.channelId!!,
                endTime = timeInMillis(it.params.end),
                startTime = timeInMillis(it.params.start),
                age = it.params.age,
                progress = it.params.progress
            )
        }
}
