/*
 * Classifies the device as a tablet from the configuration's smallest width alone.
 */
package util

import android.content.Context

object ScreenUtils {
    /** A screen at least 600dp wide at its narrowest. */
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
}
