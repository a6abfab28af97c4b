/*
 * Pages the banner strip with a single runnable on the main looper that reposts itself. Pausing
 * only mutes the callback while the cycle keeps going, whereas start, reset and stop decide
 * whether the runnable is scheduled at all.
 */
package app.norvator.tv.norvator.banner

import android.os.Handler
import android.os.Looper

/**
 * The banner strip's countdown: calls its tick every INTERVAL_MS on the main thread while started;
 * a paused timer skips its ticks, reset starts the countdown again.
 */
class BannerTimer {
    private val handler = Handler(Looper.getMainLooper())
    private var onTick: (() -> Unit)? = null
    private var paused = false
    private var running = false
    private val tick = object : Runnable {
        override fun run() {
            if (!paused) onTick?.invoke()
            // The runnable reposts even while paused, so the first tick after unpausing comes
            // within INTERVAL_MS.
            handler.postDelayed(this, INTERVAL_MS)
        }
    }

    fun setOnTick(onTick: () -> Unit) {
        this.onTick = onTick
    }

    fun isConfigured() = onTick != null

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun start() {
        running = true
        // Dropping the pending tick first keeps a repeated start from running two cycles, and it
        // pushes the next tick a full interval out.
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, INTERVAL_MS)
    }

    fun reset() {
        // Reset does nothing on a stopped timer, so it can never start one.
        if (running) start()
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }

    companion object {
        const val INTERVAL_MS = 5000L
    }
}
