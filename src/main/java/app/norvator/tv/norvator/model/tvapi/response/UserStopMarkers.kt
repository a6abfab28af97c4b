/*
 * Gson-mapped stop markers, holding two string-keyed maps: ShortStopMarker entries and
 * StopMarkerEpisode entries.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class UserStopMarkers(
        @SerializedName("markers") val markers: Map<String, ShortStopMarker>,
        @SerializedName("series") val series: Map<String, StopMarkerEpisode>
)
