/*
 * Asks ScreenUtils on every call and returns the inverse of isTablet.
 */
package settings

import android.content.Context
import util.ScreenUtils

/** Whether long texts are broken into short lines: on phones, not on tablets. */
object ShortTextSettings {
    fun maxLength(context: Context): Boolean = !ScreenUtils.isTablet(context)
}
