/*
 * Map lookups keyed by TimeRange, testing whether any key covers a time or a range.
 */
package app.norvator.tv.norvator.model.tvapi

inline fun <reified T> Map<TimeRange, T>.hasCurrentRange(): Boolean = hasInRange(nowInTvApi)

fun TimeRange.isInRange(from: Long, to: Long) = contains(from) && contains(to)

fun <T> Map<TimeRange, T>.valuesAfter(from: Long) = hasInRange(from)

fun <T> Map<TimeRange, T>.hasInRange(range: TimeRange) = any {
    it.key.contains(range)
}

fun <T> Map<TimeRange, T>.hasInRange(time: Long) = any {
    it.key.contains(time)
}

inline fun <reified T> Map<TimeRange, T>.currentRange(keyOffset: Long = 0L): T? {
    // Shifts now back by keyOffset, then returns the value of the first key containing that time,
    // or null.
    val time = nowInTvApi - keyOffset
    return entries.find {
        it.key.contains(time)
    }?.value
}
