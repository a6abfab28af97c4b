/*
 * Holds the recording fields mapped by Gson, but unlike ShortRecording keeps start and end as
 * strings.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class ShortRecordingResponse(
    @SerializedName("id") val id: String,
    @SerializedName("channelId") val channelId: String,
    @SerializedName("start") val start: String,
    @SerializedName("end") val end: String
)
