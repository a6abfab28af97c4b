/*
 * Places and times a text overlay on the picture. Each update first cancels a pending hide, so an
 * earlier timer cannot cut the new showing short. It then restyles the view, picks its grid cell
 * and schedules the hide.
 */
package app.norvator.tv.norvator.player.ui

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.norvator.tv.norvator.model.fingerprint.FingerprintOverlayModel

/**
 * Shows the user's fingerprint (subscriber id) over the picture, in the model's colours, at one of the cells of a
 * 3x3 grid (position 1 = top left, row by row), for the model's duration; a null model takes it away.
 */
class FingerprintOverlayViewHelper(private val view: TextView) {
    private val hide = Runnable { view.visibility = View.GONE }

    fun update(model: FingerprintOverlayModel?) {
        view.removeCallbacks(hide)
        if (model == null) {
            view.visibility = View.GONE
            return
        }
        view.text = model.userSubscriberId
        view.setTextColor(model.textColor)
        view.setBackgroundColor(model.background)
        // Positions outside 1 to 9 are clamped, so 0 gives the top-left cell. Position 5 gives
        // cell 4, which is row 4/3=1 and column 4%3=1, so the overlay is centred.
        val cell = (model.position - 1).coerceIn(0, 8)
        val vertical = arrayOf(Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM)[cell / 3]
        val horizontal = arrayOf(Gravity.START, Gravity.CENTER_HORIZONTAL, Gravity.END)[cell % 3]
        // The view's parent must give it FrameLayout params, or this cast throws.
        view.layoutParams = (view.layoutParams as FrameLayout.LayoutParams).apply { gravity = vertical or horizontal }
        view.visibility = View.VISIBLE
        view.postDelayed(hide, model.durationMillis)
    }
}
