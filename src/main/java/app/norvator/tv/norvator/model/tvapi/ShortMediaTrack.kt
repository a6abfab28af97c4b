/*
 * Describes one selectable text or audio track by id and optional language, with Gson mapping each
 * property to its JSON key; the group index pair defaults to null.
 */
package app.norvator.tv.norvator.model.tvapi

import android.util.Pair

import com.google.gson.annotations.SerializedName

data class ShortMediaTrack(
        @SerializedName("id")
        val id: String,
        @SerializedName("language")
        val language: String?,
        @SerializedName("type")
        val type: MediaTrackType,
        @SerializedName("groupIndexTracksPair")
        val groupIndexTracksPair: Pair<Int, IntArray>? = null
) {
    enum class MediaTrackType(val type: String) {
        TEXT("TEXT"), AUDIO("AUDIO")
    }
}
