/*
 * Receives the player controls' scrubbing and play/pause events; PlayerHost gives defaults for all
 * three.
 */
package o3

/** The seek bar's scrubbing and the play/pause button. */
interface ControlsActionsListener {
    fun setScrubbing(scrubbing: Boolean)
    fun onScrubStarted(progress: Int)
    fun onPlayPauseClicked()
}
