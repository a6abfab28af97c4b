/*
 * Gson maps "discover" and "update" to these constants and back.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

enum class DataName {
    @SerializedName("discover") DISCOVER,
    @SerializedName("update") UPDATE
}
