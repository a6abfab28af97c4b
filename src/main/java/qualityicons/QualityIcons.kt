package qualityicons

import android.content.Context
import android.graphics.drawable.Drawable
import fonticons.createDrawable
import fonticons.tintIt
import tv.norvator.norvator_components.IconTintMode

/** The video quality icon: the given glyph (the HD glyph by default), tinted when a tint is given. */
fun qualityIcon(context: Context, icon: Int = 0xe93a, tint: Int? = null): Drawable =
    createDrawable(context, Integer.toHexString(icon)).let { drawable -> tint?.let { drawable.tintIt(it, IconTintMode.SRC_IN) } ?: drawable }
