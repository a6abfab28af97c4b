/*
 * Gson-mapped timeline: an optional position string and a list of raw cue responses.
 */
package app.norvator.tv.norvator.model.player

import com.google.gson.annotations.SerializedName

data class EventTimeline(
    @SerializedName("position") val position: String?,
    @SerializedName("cues") val cues: List<EventTimelineCueResponse>
)
