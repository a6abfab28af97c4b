/*
 * Static helpers for Java callers. URL encoding uses UTF-8 and then turns "+" into "%20"; a
 * literal plus has already become "%2B" by then, so "a b+c" gives "a%20b%2Bc". Dates follow the
 * device's locale and time zone.
 */
package app.norvator.tv.norvator.ds.common

import android.view.View
import java.net.URLEncoder
import java.text.DateFormat
import java.util.Date
import utils.KeyboardUtils

object CommonUtils {
    /** Encodes a text for a URL path segment (spaces as %20). */
    @JvmStatic
    fun encodeForUrl(text: String): String = URLEncoder.encode(text, "UTF-8").replace("+", "%20")

    @JvmStatic
    fun hideKeyboard(view: View) = KeyboardUtils.hide(view)

    /** A date (with its time of day when withTime) in the device's locale. */
    @JvmStatic
    fun formatTimestamp(time: Long, withTime: Boolean): String =
        (if (withTime) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT) else DateFormat.getDateInstance(DateFormat.MEDIUM)).format(Date(time))
}
