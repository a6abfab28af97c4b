/*
 * Passes seek bar scrubbing on: start and stop toggle the listener's scrubbing flag, start also
 * reports the bar position, and each move refreshes the view's duration text.
 */
package app.norvator.tv.norvator.player.ui.controls

import com.github.rubensousa.previewseekbar.PreviewBar
import o3.ControlsActionsListener

class PreviewScrubListener(
    private val controlsActionsListener: ControlsActionsListener,
    private val view: PlayerControlsView
) : PreviewBar.OnScrubListener {
    override fun onScrubStart(previewBar: PreviewBar) {
        controlsActionsListener.setScrubbing(true)
        controlsActionsListener.onScrubStarted(previewBar.progress)
    }

    override fun onScrubMove(previewBar: PreviewBar, progress: Int, fromUser: Boolean) {
        view.updateProgressPosition(progress)
    }

    override fun onScrubStop(previewBar: PreviewBar) {
        controlsActionsListener.setScrubbing(false)
    }
}
