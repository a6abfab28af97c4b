/*
 * Base for message replies; id holds the correlation id that subclasses pass.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

open class MessageResponse(val id: String?)
