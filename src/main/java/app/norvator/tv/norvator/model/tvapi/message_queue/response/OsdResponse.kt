/*
 * A reply carrying label, choices, timeout and success, plus a nullable reason, keyed by
 * correlation id.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

class OsdResponse(
    correlationId: String?,
    val label: String,
    val choices: List<String>,
    val timeout: Int,
    val success: Boolean,
    val reason: String?
) : MessageResponse(correlationId)
