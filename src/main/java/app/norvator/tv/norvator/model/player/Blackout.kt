/*
 * Gson-mapped holder of blackout intervals and an integer refresh value.
 */
package app.norvator.tv.norvator.model.player

import com.google.gson.annotations.SerializedName

data class Blackout(
    @SerializedName("intervals") val intervals: List<BlackoutInterval>,
    @SerializedName("refresh") val refresh: Int
)
