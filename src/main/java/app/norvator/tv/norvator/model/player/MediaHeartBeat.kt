/*
 * Heartbeat interval and token as Gson reads them; each null when absent.
 */
package app.norvator.tv.norvator.model.player

import com.google.gson.annotations.SerializedName

data class MediaHeartBeat(
    @SerializedName("interval") val interval: Int?,
    @SerializedName("token") val token: String?
)
