/*
 * Turns a decoded WebSocket queue message into a typed response by switching on its type and
 * reading fields from its data and params. Optional fields get defaults, while some missing
 * required fields throw instead of yielding a response, so callers must be ready for those
 * exceptions.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageType
import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery

object MessageMapper {
    fun map(source: WebSocketMessageQuery): MessageResponse {
        return when (source.type) {
            // A missing label aborts mapping with IllegalStateException; missing choices become an
            // empty list, timeout becomes -1 and success becomes false.
            MessageType.PROCEDURE -> OsdResponse(
                correlationId = source.referenceId,
                label = source.data.params?.label ?: throw IllegalStateException("Procedure message had no label!"),
                choices = (source.data.params?.choices ?: listOf()),
                timeout = source.data.params?.timeout ?: -1,
                success = source.data.success ?: false,
                reason = source.data.reason
            )
            // Without a notify source this throws IllegalArgumentException rather than returning
            // an error response.
            MessageType.NOTIFY -> NotifyResponse(
                notifySource = source.data.notifySource ?: throw IllegalArgumentException("Notify message had no source!"),
                assets = source.data.assets
            )
            // Control messages are not handled and yield an ErrorResponse with no correlation id
            // or level.
            MessageType.CONTROL -> ErrorResponse(
                correlationId = null,
                message = "Not yet implemented",
                errorLevel = null
            )
            MessageType.ERROR -> ErrorResponse(
                correlationId = source.referenceId,
                message = source.data.message,
                errorLevel = source.data.errorLevel
            )
            MessageType.EVENT -> EventResponse(source.referenceId)
            else -> ErrorResponse(
                correlationId = null,
                message = "Not yet implemented",
                errorLevel = null
            )
        }
    }
}
