/*
 * Holds a playback position and duration read from JSON; finished defaults to false when built in
 * Kotlin without it.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class ShortStopMarker(
    @SerializedName("position") val position: Long,
    @SerializedName("duration") val duration: Long,
    @SerializedName("finished") val finished: Boolean = false
) {
    /**
     * Returns the duration, or null when it is zero or negative; for example, 0 gives null and 90
     * gives 90.
     */
    fun getNonZeroDuration(): Long? = duration.takeIf { it > 0L }
}
