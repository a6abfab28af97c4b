/*
 * Names an episode by the JSON id key, stored as assetId, and maps next to playNext.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class StopMarkerEpisode(
    @SerializedName("id") val assetId: String,
    @SerializedName("next") val playNext: Boolean = false
)
