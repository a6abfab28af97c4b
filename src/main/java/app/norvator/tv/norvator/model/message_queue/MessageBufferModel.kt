/*
 * Pairs an expirable web socket message query with its last attempt timestamp, which stays null
 * when none is set.
 */
package app.norvator.tv.norvator.model.message_queue

import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery

data class MessageBufferModel(
    val message: Expirable<WebSocketMessageQuery>,
    val lastAttemptTimestamp: Long?
)
