/*
 * Helpers for short assets. They set a series title on three subtypes, pick a display label, check
 * whether the current time falls in a start and end window, and parse UTC timestamp strings to
 * epoch milliseconds.
 */
@file:JvmName("ShortAssetKt")

package app.norvator.tv.norvator.model.tvapi


import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

fun ShortAsset.appendSeriesTitle(seriesTitle: String?): ShortAsset {
    // Mutates the receiver in place and returns the same instance, and subtypes not listed are
    // left unchanged.
    when (this) {
        is ShortEpg -> this.seriesTitle = seriesTitle
        is ShortPvr -> this.seriesTitle = seriesTitle
        is ShortVod -> this.seriesTitle = seriesTitle
        else -> {}
    }
    return this
}

fun ShortNav.getLabelOrTitle() = label ?: componentTitle ?: title

fun isTvApiDateRangeValid(startAt: Long?, endAt: Long?): Boolean {
    // Without a start time the window counts as open, so the result is true even when endAt is
    // already past.
    if (startAt != null) {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone("GMT")
        val now = calendar.timeInMillis
        if (now < startAt) return false
        if (endAt != null && now > endAt) return false
    }
    return true
}

fun String.timeInMillis() = try {
    // A dot in the string selects the millisecond pattern.
    val format = if (contains(".")) "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" else "yyyy-MM-dd'T'HH:mm:ss'Z'"
    val simpleDateFormat = SimpleDateFormat(format, Locale.US)
    simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
    simpleDateFormat.parse(this).time
} catch (exception: Exception) {
    // Any parse failure, such as a missing trailing Z, falls back to 0L.
    exception.printStackTrace()
    0L
}
