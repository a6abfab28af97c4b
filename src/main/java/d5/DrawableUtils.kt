/*
 * Sets a colour state list as the drawable's tint through DrawableCompat, which also covers older
 * platform versions.
 */
package d5

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object DrawableUtils {
    fun setTint(drawable: Drawable, colors: ColorStateList) = DrawableCompat.setTintList(drawable, colors)
}
