/*
 * Tints a drawable in place after mutate(), so other drawables sharing its constant state keep
 * their own tint.
 */
package utils

import android.graphics.drawable.Drawable
import tv.norvator.norvator_components.IconTintMode

object FontIconUtils {
    /** Tints the drawable (its own copy) with the colour. */
    fun tint(drawable: Drawable, color: Int, mode: IconTintMode): Drawable = drawable.mutate().apply {
        setTint(color)
        setTintMode(mode.mode)
    }
}
