/*
 * Adapts a bottom sheet callback to one block that takes the sheet and a state.
 */
package extensions

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** A sheet callback that hands the sheet and its state to the block on each state change and slide. */
fun bottomSheetStateCallback(block: (View, Int) -> Unit) = object : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) = block(bottomSheet, newState)

    // Passes the behavior's current state, not the slide offset, so a drag calls the block many
    // times with the same state.
    override fun onSlide(bottomSheet: View, slideOffset: Float) =
        block(bottomSheet, BottomSheetBehavior.from(bottomSheet).state)
}
