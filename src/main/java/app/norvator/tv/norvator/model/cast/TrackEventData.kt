/*
 * Gson payload that holds the list of numeric track ids an event carries.
 */
package app.norvator.tv.norvator.model.cast

import com.google.gson.annotations.SerializedName

data class TrackEventData(
    @SerializedName("id")
    val id: List<Long>
)
