/*
 * Holds a Gson request body that lists recordings or episodes to delete, or sets the deleteAll
 * flag.
 */
package app.norvator.tv.norvator.model.recording

import com.google.gson.annotations.SerializedName

data class RecordingUpdateRequest(
    @SerializedName("delete")
    val delete: List<String>? = null,
    @SerializedName("deleteEpisodes")
    val deleteEpisodes: List<String>? = null,
    @SerializedName("deleteAll")
    val deleteAll: Boolean = false
)
