/*
 * Holds the shared date formats and clock helpers used with the TV API, whose timestamps are in
 * GMT. The formatters are fixed to GMT and the US locale, so the digits and the zone do not follow
 * the device settings. The Calendar getters build a new local-time instance on each read, which is
 * why wholeDay can change wholeHour's result without affecting other callers.
 */
package app.norvator.tv.norvator.model.tvapi

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.ranges.LongRange

/**
 * Minutes, seconds and millis are literal zeros, so a formatted time is cut to its whole hour; for
 * example, 14:37 GMT becomes 14:00:00.000Z.
 */
private const val SCHEDULE_REQUEST_FORMAT = "yyyy-MM-dd'T'HH:00:00.000'Z'"
const val TV_API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"
const val TV_API_DATE_FORMAT_WITH_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
const val TV_API_TIME_ZONE = "GMT"

val tvApiDateFormatter =
    SimpleDateFormat(
        TV_API_DATE_FORMAT,
        Locale.US,
    ).apply {
        timeZone = TimeZone.getTimeZone(TV_API_TIME_ZONE)
    }
val scheduleDateFormat =
    SimpleDateFormat(SCHEDULE_REQUEST_FORMAT, Locale.US).apply {
        timeZone = TimeZone.getTimeZone(TV_API_TIME_ZONE)
    }

val wholeDay: Calendar
    get() = wholeHour.apply { set(Calendar.HOUR_OF_DAY, 0) }

val wholeHour: Calendar
    get() = Calendar.getInstance().apply {
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
val now: Long
    get() = System.currentTimeMillis()

val nowInTvApi: Long
    get() = Calendar.getInstance().apply {
        timeZone = TimeZone.getTimeZone(TV_API_TIME_ZONE)
    }.timeInMillis

val nowInTvApiDateFormat: String
    get() = tvApiDateFormatter.format(nowInTvApi)

fun getTvApiDateFormat(timeMillis: Long): String = tvApiDateFormatter.format(timeMillis)

/**
 * Returns a one-hour span starting at the current local whole hour minus offsetStart, with both
 * ends inclusive. For example, at 14:37 with an offset of 0 the range runs from 14:00 to 15:00.
 */
fun getTimeRangeForLiveTvMillis(offsetStart: Long = 0): LongRange {
    val currentWholeHourEpoch = wholeHour.time.time - offsetStart
    val nextWholeHourEpoch = currentWholeHourEpoch + TimeUnit.HOURS.toMillis(1)
    return currentWholeHourEpoch..nextWholeHourEpoch
}
