/*
 * The five message kinds by lowercase JSON name; Gson reads any other value as null.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

enum class MessageType {
    @SerializedName("procedure") PROCEDURE,
    @SerializedName("notify") NOTIFY,
    @SerializedName("control") CONTROL,
    @SerializedName("error") ERROR,
    @SerializedName("event") EVENT
}
