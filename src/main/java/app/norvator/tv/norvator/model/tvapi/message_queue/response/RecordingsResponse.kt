/*
 * Reply to a queued message carrying the list of recordings.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

class RecordingsResponse(
        id: String?,
        val recordings: List<MsqRecordingResponse>
) : MessageResponse(id)
