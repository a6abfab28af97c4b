/*
 * Each constant carries the PorterDuff mode to pass when tinting, so callers pick a mode without
 * using PorterDuff directly.
 */
package tv.norvator.norvator_components

import android.graphics.PorterDuff

/** How a tint colour is laid over an icon. */
enum class IconTintMode(val mode: PorterDuff.Mode) {
    SRC_IN(PorterDuff.Mode.SRC_IN),
    SRC_ATOP(PorterDuff.Mode.SRC_ATOP),
    MULTIPLY(PorterDuff.Mode.MULTIPLY)
}
