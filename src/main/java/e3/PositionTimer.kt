/*
 * Polls the two suppliers in a loop launched in the given scope and hands their values to one
 * listener; start and stop keep at most one loop alive.
 */
package e3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Reports the player's position and duration (ms) to a listener every second while it runs.
 */
class PositionTimer(
    private val scope: CoroutineScope,
    private val position: () -> Long,
    private val duration: () -> Long,
) {
    fun interface Listener {
        fun onPositionChanged(position: Long, duration: Long)
    }

    private var job: Job? = null

    /** (Re)starts the reports to [listener]. */
    fun start(listener: Listener) {
        // Cancelling the old loop first keeps a restart from leaving two loops reporting.
        job?.cancel()
        job = scope.launch {
            while (isActive) {
                // The first report comes at once, then one each second; delay also ends the loop
                // when the job or the scope is cancelled.
                listener.onPositionChanged(position(), duration())
                delay(INTERVAL_MS)
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    private companion object {
        const val INTERVAL_MS = 1_000L
    }
}
