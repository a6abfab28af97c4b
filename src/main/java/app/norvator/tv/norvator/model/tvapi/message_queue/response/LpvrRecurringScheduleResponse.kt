/*
 * Reply to a queued message listing recurring recording rules.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

class LpvrRecurringScheduleResponse(
        id: String?,
        val rules: List<RuleResponse>
) : MessageResponse(id)
