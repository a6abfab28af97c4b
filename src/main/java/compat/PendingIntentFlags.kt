/*
 * Adds FLAG_IMMUTABLE on API 23 and above; e.g. FLAG_UPDATE_CURRENT on API 22 is returned
 * unchanged.
 */
package compat

import android.app.PendingIntent
import android.os.Build

object PendingIntentFlags {
    /** The flags with FLAG_IMMUTABLE added where the platform has it (required from Android 12). */
    fun compatFlags(flags: Int): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags or PendingIntent.FLAG_IMMUTABLE else flags
}
