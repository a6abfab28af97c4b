/*
 * Sets a bottom sheet's state right away, or, before the sheet's first layout, from a post to the
 * sheet's queue.
 */
package g

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

object BottomSheetHelper {
    /** Sets the sheet's state once the sheet is laid out (the behavior ignores states set before). */
    fun <V : View> setState(behavior: BottomSheetBehavior<V>, sheet: View, state: Int) {
        if (sheet.isLaidOut) behavior.state = state else sheet.post { behavior.state = state }
    }
}
