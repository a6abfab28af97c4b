/*
 * Spans two schedule time strings, parsing each to milliseconds lazily and caching it, with
 * inclusive containment checks for times and ranges. Companion factories build the live TV window,
 * a one-hour window and a one-day guide window by formatting millisecond values with
 * scheduleDateFormat.
 */
package app.norvator.tv.norvator.model.tvapi

import java.util.concurrent.TimeUnit

data class TimeRange(val from: String, val to: String) {
    val fromTime by lazy { from.timeInMillis() }
    val toTime by lazy { to.timeInMillis() }

    fun contains(time: String): Boolean {
        val fromTime = fromTime
        val toTime = toTime
        val nowTime = time.timeInMillis()
        return (fromTime <= nowTime) && (nowTime <= toTime)
    }

    fun contains(time: Long): Boolean = time in fromTime..toTime

    /**
     * True when this range lies within the argument, e.g. 10:00-11:00 inside 09:00-12:00, not the
     * reverse.
     */
    fun contains(timeRange: TimeRange): Boolean = fromTime >= timeRange.fromTime && toTime <= timeRange.toTime

    companion object {
        val liveTvRange: TimeRange
            get() {
                val timeRange = getTimeRangeForLiveTvMillis()
                val now = scheduleDateFormat.format(timeRange.first)
                val hourAdvance = scheduleDateFormat.format(timeRange.last)
                return TimeRange(now, hourAdvance)
            }

        fun hourAdvanceRange(selectedTime: String): TimeRange {
            val to = scheduleDateFormat.format(selectedTime.timeInMillis() + TimeUnit.HOURS.toMillis(1))
            return TimeRange(selectedTime, to)
        }

        fun tvGuideRange(dayInMillis: Long): TimeRange {
            val from = scheduleDateFormat.format(dayInMillis)
            // Ends exactly 24 hours after dayInMillis.
            val to = scheduleDateFormat.format(dayInMillis + TimeUnit.DAYS.toMillis(1))
            return TimeRange(from, to)
        }
    }
}
