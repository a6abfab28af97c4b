/*
 * Blackout bounds as the strings Gson reads; either may be null.
 */
package app.norvator.tv.norvator.model.player

import com.google.gson.annotations.SerializedName

data class BlackoutIntervalResponse(
    @SerializedName("start") val start: String?,
    @SerializedName("end") val end: String?
)
