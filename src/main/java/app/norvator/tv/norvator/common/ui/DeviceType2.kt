/*
 * Reads the orientation from the context's current configuration, so the answer follows rotation.
 * Portrait, square and undefined orientations all count as not landscape.
 */
package app.norvator.tv.norvator.common.ui

import android.content.Context
import android.content.res.Configuration

/** The device's form as the screens lay out for it. */
object DeviceType2 {
    fun isLandscape(context: Context): Boolean = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
