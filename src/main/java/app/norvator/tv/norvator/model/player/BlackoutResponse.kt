/*
 * Gson-mapped response shape: raw blackout interval responses plus an integer refresh value.
 */
package app.norvator.tv.norvator.model.player

import com.google.gson.annotations.SerializedName

data class BlackoutResponse(
    @SerializedName("intervals") val intervals: List<BlackoutIntervalResponse>,
    @SerializedName("refresh") val refresh: Int
)
