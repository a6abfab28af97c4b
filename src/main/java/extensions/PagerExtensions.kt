/*
 * Layout helpers for views and tabs, plus a suspend lookup that polls a pager for a page's view
 * holder.
 */
package extensions

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.delay

/** The view fills its parent's width. */
fun View.setupLayout() {
    // Existing params are kept and only their width changes; assigning them makes the view lay out
    // again.
    layoutParams = (layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        .apply { width = ViewGroup.LayoutParams.MATCH_PARENT }
}

/** Tabs scroll when they don't fit and start at the left. */
fun TabLayout.layoutTabs() {
    tabMode = TabLayout.MODE_SCROLLABLE
    tabGravity = TabLayout.GRAVITY_START
}

/** Measures the tabs again after they changed. */
fun TabLayout.measureTabs() {
    requestLayout()
}

/** The page's view holder once the pager has laid it out (null when it never comes, within a second). */
suspend inline fun <reified T : RecyclerView.ViewHolder> ViewPager2.awaitViewHolder(position: Int): T? {
    // The pager's first child is its inner RecyclerView; anything else gives null at once.
    val list = getChildAt(0) as? RecyclerView ?: return null
    // 20 tries 50 ms apart wait about one second; a holder of a type other than T also ends in
    // null.
    repeat(20) {
        (list.findViewHolderForAdapterPosition(position) as? T)?.let { return it }
        delay(50)
    }
    return null
}
