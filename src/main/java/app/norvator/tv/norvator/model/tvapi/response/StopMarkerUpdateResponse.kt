/*
 * Carries the ShortStopMarker that the JSON holds under the created key.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class StopMarkerUpdateResponse(
    @SerializedName("created")
    val created: ShortStopMarker
)
