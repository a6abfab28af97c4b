/*
 * The correlation id becomes MessageResponse.id; message and level may be null.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

class ErrorResponse(correlationId: String?, val message: String?, val errorLevel: String?) : MessageResponse(correlationId)
