/*
 * Maps a recordings response: each recording goes through ShortRecordingResponseMapper, while
 * scheduled series and used and maximum durations pass through unchanged.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordingsResponse

object NpvrRecordingResponseMapper {
    fun map(source: NpvrRecordingsResponse): NpvrRecordings = NpvrRecordings(
        recordings = source.recordings.map { ShortRecordingResponseMapper.map(it) },
        scheduledSeries = source.scheduledSeries,
        usedDuration = source.usedDuration,
        maxDuration = source.maxDuration
    )
}
