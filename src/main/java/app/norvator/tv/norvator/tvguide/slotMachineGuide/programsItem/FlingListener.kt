/*
 * A fling listener that never takes a fling.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import androidx.recyclerview.widget.RecyclerView

/** Before API 21 (no nested scrolling) a fling of a guide column is left to the column itself. */
class FlingListener(private val recyclerView: RecyclerView) : RecyclerView.OnFlingListener() {
    /**
     * Returning false leaves the fling to RecyclerView's default handling.
     */
    override fun onFling(velocityX: Int, velocityY: Int): Boolean = false
}
