/*
 * As a data class, two tracks are equal when all four of their fields are equal.
 */
package tracks

/** An audio or subtitle track of the stream playing; [trackId] is its format id in the player. */
data class MediaTrack(val trackId: String, val name: String?, val language: String?, val type: TrackType) {
    enum class TrackType { AUDIO, TEXT }
}
