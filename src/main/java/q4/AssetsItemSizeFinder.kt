/*
 * Converts durations to heights. For example, density 2 gives 8 px per minute, so a 30-minute
 * programme is 240 px tall.
 */
package q4

import android.content.Context

/** The guide's scale: a programme's item is as tall as its minutes at this many pixels each. */
class AssetsItemSizeFinder(context: Context) {
    val pixelsPerMinute: Float = 4 * context.resources.displayMetrics.density

    fun heightFor(durationMillis: Long): Int = (durationMillis / 60_000f * pixelsPerMinute).toInt()
}
