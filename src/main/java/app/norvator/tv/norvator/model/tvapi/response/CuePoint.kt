/*
 * A cue's type and time as the JSON gives them; time is an Int.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class CuePoint(
    @SerializedName("type") val type: String,
    @SerializedName("time") val time: Int
)
