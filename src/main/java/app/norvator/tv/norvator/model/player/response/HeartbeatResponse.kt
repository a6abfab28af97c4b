/*
 * Gson-parsed heartbeat reply holding a token read from the lowercase key heartbeattoken and a
 * nextAfter integer.
 */
package app.norvator.tv.norvator.model.player.response

import com.google.gson.annotations.SerializedName

data class HeartbeatResponse(
    @SerializedName("heartbeattoken")
    val heartbeatToken: String,
    @SerializedName("nextAfter")
    val nextAfter: Int,
)
