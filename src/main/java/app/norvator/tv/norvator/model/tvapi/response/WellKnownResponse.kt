/*
 * Gson-mapped collection and query names, each nullable, so an absent JSON key leaves that field
 * null.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class WellKnownResponse(
        @SerializedName("relatedCollection") val relatedCollection: String?,
        @SerializedName("epgCollection") val epgCollection: String?,
        @SerializedName("episodesCollection") val episodesCollection: String?,
        @SerializedName("suggestionsQuery") val suggestionsQuery: String?,
        @SerializedName("livetvCollection") val livetvCollection: String?
) {
    /**
     * Default names, one for each field of the class; nothing here substitutes them, so a null
     * field stays null after parsing.
     */
    companion object {
        const val DEFAULT_RELATED_COLLECTION = "related"
        const val DEFAULT_EPG_COLLECTION = "epg"
        const val DEFAULT_EPISODES_COLLECTION = "episodes"
        const val DEFAULT_LIVETV_COLLECTION = "livetv"
        const val DEFAULT_SUGGESTIONS_QUERY = "suggestions"
    }
}
