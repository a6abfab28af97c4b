/*
 * Holds one rule read from JSON by Gson: the outer class carries its type, title and id, and the
 * nested Params carries its optional start, channel, duration and interval settings.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

import app.norvator.tv.norvator.model.tvapi.message_queue.query.Interval
import com.google.gson.annotations.SerializedName

data class RuleResponse(
        @SerializedName("type")
        val type: String,
        @SerializedName("params")
        val params: Params,
        @SerializedName("title")
        val title: String,
        @SerializedName("id")
        val id: String
) {
    /**
     * Each field is nullable and defaults to null, so keys missing from the JSON leave it null.
     */
    data class Params(
            @SerializedName("startAt")
            val startAt: String? = null,
            @SerializedName("channelId")
            val channelId: String? = null,
            @SerializedName("channelTitle")
            val channelTitle: String? = null,
            @SerializedName("duration")
            val duration: Int? = null,
            @SerializedName("interval")
            val interval: Interval? = null
    )
}
