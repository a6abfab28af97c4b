/*
 * Gson-mapped wrapper holding a list of download playback sessions under "sessions".
 */
package app.norvator.tv.norvator.model.download_to_go

import com.google.gson.annotations.SerializedName

data class DownloadPlaybackReport(
    @SerializedName("sessions")
    var sessions: List<DownloadPlaybackSession>,
)
