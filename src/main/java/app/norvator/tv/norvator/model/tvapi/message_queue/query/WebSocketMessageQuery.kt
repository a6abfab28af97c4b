/*
 * Wraps one message for the WebSocket, using short JSON keys for its type, payload, address,
 * timestamp, reference and retry count.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import app.norvator.tv.norvator.model.tvapi.nowInTvApiDateFormat

import com.google.gson.annotations.SerializedName

/**
 * The timestamp defaults at construction, and retries start at zero.
 */
data class WebSocketMessageQuery(
    @SerializedName("t")
    val type: MessageType,

    @SerializedName("d")
    val data: MessageDataQuery,

    @SerializedName("a")
    val deviceAddress: String? = null,
    @SerializedName("ts")
    val timestamp: String = nowInTvApiDateFormat,

    @SerializedName("re")
    val referenceId: String? = null,
    @SerializedName("ra")
    val retryAttemptCount: Int = 0
)
