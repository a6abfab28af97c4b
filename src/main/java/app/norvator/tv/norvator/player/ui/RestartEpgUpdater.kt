/*
 * When the programme playing ends, the channel is reloaded by scheduling one delayed task on the
 * handler at the programme's end time, so the player follows the guide.
 */
package app.norvator.tv.norvator.player.ui

import android.os.Handler
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.now

/** Reloads the channel playing when the programme on it ends, so the player follows the guide. */
class RestartEpgUpdater(private val activity: PlayerActivity, private val handler: Handler) {
    /**
     * Holds at most one waiting task; every restart() call replaces it.
     */
    private var pending: Runnable? = null

    /** Waits for the end of this programme; an asset without an end still to come waits for nothing. */
    fun restart(asset: ShortAsset) {
        // Any earlier wait is cancelled first, so only the most recent asset's end time counts.
        pending?.let(handler::removeCallbacks)
        pending = null
        // Assets that are not ShortEpg, or that have no end time, schedule nothing.
        val end = (asset as? ShortEpg)?.endTime ?: return
        if (end <= now) return
        val task = Runnable {
            // Cleared before the reload so that the task is not removed again later.
            pending = null
            activity.playerViewModel.reloadChannel(asset, activity)
        }
        pending = task
        // end and now must be in milliseconds, the unit postDelayed takes: an end 10 minutes ahead
        // gives a delay of 600000.
        handler.postDelayed(task, end - now)
    }
}
