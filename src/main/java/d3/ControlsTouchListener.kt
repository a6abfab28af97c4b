/*
 * Feeds every touch on the player to a GestureDetector and keeps shown in step with what it last
 * asked the callback to show. Each finished touch cancels and restarts a single hide job in scope.
 * When that job runs after HIDE_AFTER_MILLIS, it also resets shown, so the next tap shows the
 * controls again. onTouchStarted lets callers stop the pending job while a touch lasts.
 */
package d3

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.norvator.tv.norvator.player.ui.controls.PlayerControlsView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The player's touches: a tap shows or hides the controls, a double tap on the left or right half seeks back or
 * forward; shown controls hide again after a while without touches (taking a shown cue button with them).
 */
class ControlsTouchListener(
    context: Context,
    private val callback: GestureCallback,
    private val cueButtonCallback: PlayerControlsView.CueButtonCallback,
    private val scope: CoroutineScope,
) {
    private var shown = false
    private var hideJob: Job? = null

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event makes the touch listener return true, so the view keeps sending
        // this gesture's later events.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            shown = !shown
            callback.showControls(shown, false)
            if (shown) onTouchEnded()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Splits at half the last touched view's width. On a 1080 px view, x 300 is below 540
            // and seeks back, while x 800 seeks forward.
            if (e.x < (touchedView?.width ?: 0) / 2f) callback.seekBackward(true) else callback.seekForward(true)
            return true
        }
    })

    private var touchedView: View? = null

    val touchListener = View.OnTouchListener { view, event ->
        touchedView = view
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) onTouchEnded()
        detector.onTouchEvent(event)
    }

    /** A touch keeps the controls up. */
    fun onTouchStarted() {
        hideJob?.cancel()
        hideJob = null
    }

    /** After the last touch the controls stay up for a while. */
    fun onTouchEnded() {
        hideJob?.cancel()
        hideJob = scope.launch {
            delay(HIDE_AFTER_MILLIS)
            shown = false
            if (cueButtonCallback.isShown) cueButtonCallback.dismiss()
            callback.showControls(false, false)
        }
    }

    companion object {
        const val HIDE_AFTER_MILLIS = 5_000L
    }
}
