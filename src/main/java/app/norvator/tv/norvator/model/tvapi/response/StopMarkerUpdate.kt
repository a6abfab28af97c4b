/*
 * Groups optional stop marker changes: ids to delete, episode ids to delete and one marker to
 * create, each defaulting to null.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class StopMarkerUpdate(
    @SerializedName("delete")
    val delete: List<String>? = null,

    @SerializedName("deleteEpisodes")
    val deleteEpisodes: List<String>? = null,

    @SerializedName("create")
    val create: StopMarkerWithId? = null
)
