package fonticons

import android.content.Context
import android.graphics.drawable.Drawable
import components.fontDrawable
import tv.norvator.norvator_components.IconTintMode
import utils.FontIconUtils

/** The icon-font glyph with that code, at the default icon size. */
fun createDrawable(context: Context, iconCode: String): Drawable =
    fontDrawable(context, iconCode) { setSize((context.resources.displayMetrics.density * 24).toInt()) }

fun Drawable.tintIt(color: Int, mode: IconTintMode): Drawable = FontIconUtils.tint(this, color, mode)
