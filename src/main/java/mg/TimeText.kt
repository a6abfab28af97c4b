/*
 * Formats times for the player: positions for the seek bar, clock times of the day, and text that
 * hides its view when absent.
 */
package mg

import android.widget.TextView
import androidx.core.view.isVisible
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A position (ms) as the seek bar shows it: h:mm:ss, or mm:ss under an hour. */
fun Long.seekBarTextFormat(): String {
    // Negative positions count as 0; e.g. 3,725,000 ms is 3725 s, that is 1 h 2 min 5 s, so
    // 1:02:05, while 59,000 ms gives 00:59.
    val seconds = coerceAtLeast(0L) / 1000
    val h = seconds / 3600
    val m = seconds % 3600 / 60
    val s = seconds % 60
    return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%02d:%02d", m, s)
}

/** A time (ms since epoch) as the clock of the day, HH:mm. */
fun Long.toTimeZ(): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(this))

/** Shows the text, or hides the view when there is none. */
fun TextView.setTextOrGone(text: CharSequence?) {
    this.text = text
    // An empty string still shows the view; only null hides it.
    isVisible = text != null
}
