/*
 * Gson-mapped subtitle track: the URL and type are fixed, while the language stays reassignable
 * after parsing.
 */
package app.norvator.tv.norvator.model.player

import com.google.gson.annotations.SerializedName

data class TvApiSubtitles(
    @SerializedName("url")
    val url: String,
    @SerializedName("type")
    val type: SubtitleType,
    @SerializedName("language")
    var language: String,
)
