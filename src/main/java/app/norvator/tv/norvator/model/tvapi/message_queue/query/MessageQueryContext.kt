/*
 * Carries a query context id, read from and written to the key "id".
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

data class MessageQueryContext(@SerializedName("id") val id: String?)
