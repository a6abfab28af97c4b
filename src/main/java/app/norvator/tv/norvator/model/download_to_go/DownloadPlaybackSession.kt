/*
 * Gson model of one playback session whose fields use JSON keys equal to their Kotlin names; start
 * and blob stay raw strings, and duration and durationExPause are separate Long values.
 */
package app.norvator.tv.norvator.model.download_to_go

import com.google.gson.annotations.SerializedName

data class DownloadPlaybackSession(
    @SerializedName("blob")
    var blob: String,
    @SerializedName("start")
    var start: String,
    @SerializedName("id")
    var id: String,
    @SerializedName("duration")
    var duration: Long,
    @SerializedName("durationExPause")
    var durationExPause: Long,
)
