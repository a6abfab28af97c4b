/*
 * Pairs an id string with a ShortStopMarker, in the form StopMarkerUpdate.create expects.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class StopMarkerWithId(
    @SerializedName("id") val id: String,
    @SerializedName("marker") val marker: ShortStopMarker
)
