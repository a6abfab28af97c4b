/*
 * Parses UTC timestamps to epoch milliseconds, using the pattern with milliseconds only when the
 * string contains a dot.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@Suppress("MagicNumber")
fun String.timeInMillis() = try {
    val format = SimpleDateFormat(
        if (contains(".")) "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" else "yyyy-MM-dd'T'HH:mm:ss'Z'",
        Locale.US
    )
    format.timeZone = TimeZone.getTimeZone("GMT")
    format.parse(this).time
} catch (ex: Exception) {
    ex.printStackTrace()
    0L
}

@JvmName("timeInMillisOf")
fun timeInMillis(time: String): Long = time.timeInMillis()
