/*
 * Gson maps the JSON keys websocket, longpoll, noRetransmission and noBuffering onto these
 * properties, and both flags are nullable, so missing keys leave them null.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class MessageQueueResponse(
        @SerializedName("websocket")
        val webSocket: String,
        @SerializedName("longpoll")
        val longPoll: String,
        @SerializedName("noRetransmission")
        val noRetransmission: Boolean?,
        @SerializedName("noBuffering")
        val noBuffering: Boolean?
)
