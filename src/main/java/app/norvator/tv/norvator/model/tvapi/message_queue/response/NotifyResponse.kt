/*
 * Passes null as its id, unlike the other replies here; assets may be null.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource

class NotifyResponse(val notifySource: NotifySource, val assets: List<ShortAsset>?) : MessageResponse(null)
