/*
 * Checks that NoStateBottomSheetBehavior ignores saved instance state. Hierarchy state saved from
 * an expanded sheet is restored onto a sheet configured hidden, and the hidden state must survive.
 * It also checks that findBehavior returns the behavior set in a view's CoordinatorLayout params,
 * and null when that behavior is a plain BottomSheetBehavior.
 */
package app.norvator.tv.norvator.cast

import android.app.Activity
import android.util.SparseArray
import android.os.Parcelable
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoStateBottomSheetBehaviorTest {

    /**
     * Builds a CoordinatorLayout holding a sheet 400 pixels high, driven by the behavior under
     * test, and makes it the activity's content. Every call uses ids 1 and 2, so state saved from
     * one hierarchy is matched by id to the views of the next one on restore.
     */
    private fun sheet(activity: Activity, state: Int): Pair<CoordinatorLayout, FrameLayout> {
        val parent = CoordinatorLayout(activity).apply { id = 1 }
        val sheet = FrameLayout(activity).apply { id = 2 }
        val behavior = NoStateBottomSheetBehavior<FrameLayout>(activity, null).apply {
            // isHideable is set before the state, because BottomSheetBehavior does not take
            // STATE_HIDDEN on a sheet that cannot hide.
            isHideable = true
            peekHeight = 100
            this.state = state
        }
        parent.addView(sheet, CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, 400).apply { this.behavior = behavior })
        // Setting a new content view detaches the previous hierarchy, so after the second call
        // only the hidden sheet is attached.
        activity.setContentView(parent)
        return parent to sheet
    }

    @Test
    fun theCastSheetKeepsTheStateItIsGivenOverASavedOne() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val (expandedParent, _) = sheet(activity, BottomSheetBehavior.STATE_EXPANDED)
        val saved = SparseArray<Parcelable>()
        // saved now holds the expanded sheet's state, keyed by the view ids 1 and 2.
        expandedParent.saveHierarchyState(saved)

        // A sheet set up hidden (no cast running) stays hidden when the expanded state is restored.
        val (parent, view) = sheet(activity, BottomSheetBehavior.STATE_HIDDEN)
        parent.restoreHierarchyState(saved)
        val behavior = NoStateBottomSheetBehavior.findBehavior(view)!!
        // The behavior found is the exact instance in the layout params, not a copy.
        assertSame((view.layoutParams as CoordinatorLayout.LayoutParams).behavior, behavior)
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, behavior.state)

        // A view with another behavior has none of this kind.
        val other = FrameLayout(activity)
        // A plain BottomSheetBehavior is a different class from NoStateBottomSheetBehavior.
        parent.addView(other, CoordinatorLayout.LayoutParams(10, 10).apply { this.behavior = BottomSheetBehavior<FrameLayout>() })
        assertNull(NoStateBottomSheetBehavior.findBehavior(other))
    }
}
