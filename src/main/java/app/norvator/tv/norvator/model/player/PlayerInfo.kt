/*
 * A player's name and version as Gson reads them; either may be null.
 */
package app.norvator.tv.norvator.model.player

import com.google.gson.annotations.SerializedName

data class PlayerInfo(
    @SerializedName("name") val name: String?,
    @SerializedName("version") val version: String?
)
