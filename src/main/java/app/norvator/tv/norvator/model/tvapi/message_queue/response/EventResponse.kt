/*
 * A reply holding only its correlation id, stored as id.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

class EventResponse(correlationId: String?) : MessageResponse(correlationId)
