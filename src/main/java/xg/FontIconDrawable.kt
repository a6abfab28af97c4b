/*
 * Resolves colour resources into colour values, or into a two-state list for selectable icon
 * views. The selected spec must come first in that list: ColorStateList takes the first spec that
 * matches, and the empty spec matches every state.
 */
package xg

import android.content.Context
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat

/** The colours of icon-font glyphs. */
object FontIconDrawable {
    /** The normal colour, and the other one while the view is selected. */
    fun stateColors(context: Context, normalColor: Int, selectedColor: Int): ColorStateList = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
        intArrayOf(ContextCompat.getColor(context, selectedColor), ContextCompat.getColor(context, normalColor))
    )

    /**
     * The same lookup as the state list uses, for icons whose colour never changes.
     */
    fun singleColor(context: Context, color: Int): Int = ContextCompat.getColor(context, color)
}
