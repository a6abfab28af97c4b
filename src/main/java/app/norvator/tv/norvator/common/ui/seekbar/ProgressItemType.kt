/*
 * Each kind of segment holds a colour resource id. getProgressColor returns that id, which callers
 * still have to resolve to a colour.
 */
package app.norvator.tv.norvator.common.ui.seekbar

import com.obteria.kplus.R

/** The kinds of segment the seek bar colours. */
enum class ProgressItemType(private val color: Int) {
    COMMERCIALS(R.color.seekBarCommercials),
    RESTRICTED(R.color.seekBarRestricted);

    fun getProgressColor(): Int = color
}
