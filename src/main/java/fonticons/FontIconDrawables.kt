/*
 * Makes drawables from the bundled icon font's glyphs and tints them through FontIconUtils.
 */
package fonticons

import android.content.Context
import android.graphics.drawable.Drawable
import components.fontDrawable
import tv.norvator.norvator_components.IconTintMode
import utils.FontIconUtils

/** The icon font's glyph of that code (hex), in the icon font's default size. */
fun createDrawable(context: Context, iconCode: String): Drawable = fontDrawable(context, iconCode) {
    // The size comes from a dimension resource in pixels, so it follows the screen density.
    setSize(context.resources.getDimensionPixelSize(com.obteria.kplus.R.dimen.tvpin_icon_size))
    setFontName(ICON_FONT)
}

fun Drawable.tintIt(color: Int, mode: IconTintMode): Drawable = FontIconUtils.tint(this, color, mode)

/** The icon font in the assets' fonts folder. */
const val ICON_FONT = "icons.ttf"
