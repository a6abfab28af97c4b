/*
 * Attaches to a CoordinatorLayout child as a bottom sheet behavior that ignores saved state on
 * recreation, so the sheet keeps the state it was set up with.
 */
package app.norvator.tv.norvator.cast

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Bottom sheet behavior that does not restore its saved state.
 */
class NoStateBottomSheetBehavior<V : View>(context: Context, attr: AttributeSet?) :
    BottomSheetBehavior<V>(context, attr) {
    override fun onRestoreInstanceState(
        parent: CoordinatorLayout,
        child: V,
        state: Parcelable
    ) {
    }

    companion object {
        /**
         * Returns null if the view lacks CoordinatorLayout params or has another behavior.
         */
        fun <V : View> findBehavior(view: V): NoStateBottomSheetBehavior<V>? {
            return ((view.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? NoStateBottomSheetBehavior<V>)
        }
    }
}
