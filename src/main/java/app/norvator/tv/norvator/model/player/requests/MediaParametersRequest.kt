/*
 * Request body pairing an optional PlayerInfo with an optional connection type string, serialized
 * by Gson under the annotated JSON names.
 */
package app.norvator.tv.norvator.model.player.requests

import app.norvator.tv.norvator.model.player.PlayerInfo

import com.google.gson.annotations.SerializedName

data class MediaParametersRequest(
    @SerializedName("player")
    val player: PlayerInfo?,
    @SerializedName("connectionType")
    val connectionType: String?,
)
