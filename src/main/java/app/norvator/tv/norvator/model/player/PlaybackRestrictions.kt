/*
 * Trick-play permissions read from JSON keys ffwd, rwd and pause; a missing key gives null.
 */
package app.norvator.tv.norvator.model.player

import com.google.gson.annotations.SerializedName

data class PlaybackRestrictions(
    @SerializedName("ffwd") val fastForward: Boolean?,
    @SerializedName("rwd") val rewind: Boolean?,
    @SerializedName("pause") val pause: Boolean?
)
