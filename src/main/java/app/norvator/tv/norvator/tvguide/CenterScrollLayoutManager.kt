package app.norvator.tv.norvator.tvguide

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CenterScrollLayoutManager @JvmOverloads constructor(
    private val context: Context,
    orientation: Int = VERTICAL,
    reverseLayout: Boolean = false
) : LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Each centerItem call starts a fresh scroller, retargeted before starting.
     */
    fun centerItem(position: Int) {
        val smoothScroller: RecyclerView.SmoothScroller = CenterSmoothScroller(context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    private class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        // Moves the view so that its center lines up with the center of the box
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // Example: view 100..140 in box 0..400 gives centers 120 and 200, so the view moves by
            // +80.
            val viewCenter = viewStart + (viewEnd - viewStart) / 2
            val boxCenter = boxStart + (boxEnd - boxStart) / 2
            // The snap preference is ignored; the result is always the offset that aligns both
            // centers.
            return boxCenter - viewCenter
        }
    }
}
