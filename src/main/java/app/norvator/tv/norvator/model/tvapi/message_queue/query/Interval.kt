/*
 * A time range as raw strings; Gson leaves missing bounds null.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

data class Interval(
    @SerializedName("start") val start: String?,
    @SerializedName("end") val end: String?
)
