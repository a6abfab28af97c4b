/*
 * Extension giving any Context a one-call colour lookup through ContextCompat.
 */
package util

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun Context.getColorCompat(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)
