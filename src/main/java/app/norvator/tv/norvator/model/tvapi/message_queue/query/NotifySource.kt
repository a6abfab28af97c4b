/*
 * Sources a notify message can name, read from "recordings" or "reminders".
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

enum class NotifySource {
    @SerializedName("recordings") RECORDINGS,
    @SerializedName("reminders") REMINDERS
}
