/*
 * Gson-mapped raw cue with integer position and duration, a type kept as a plain string, and an
 * optional label.
 */
package app.norvator.tv.norvator.model.player

import com.google.gson.annotations.SerializedName

data class EventTimelineCueResponse(
    @SerializedName("position") val position: Int,
    @SerializedName("duration") val duration: Int,
    @SerializedName("type") val type: String,
    @SerializedName("label") val label: String?
)
