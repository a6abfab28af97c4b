/*
 * Reply to a queued message with a success flag and optional label, message and error details.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

class IsSuccessResponse(
        id: String?,
        val success: Boolean,
        val label: String?,
        val message: String?,
        val errorLevel: String?,
        val error: String?,
        val reason: String?
) : MessageResponse(id)
