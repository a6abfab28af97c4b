/*
 * Gson event wrapper that pairs an event name string with its track id data.
 */
package app.norvator.tv.norvator.model.cast

import com.google.gson.annotations.SerializedName

data class TrackSelectionEvent(
    @SerializedName("event")
    val event: String,
    @SerializedName("data")
    val data: TrackEventData
)
