/*
 * On a true emission, plays the activity's current media URL; otherwise it does nothing.
 */
package app.norvator.tv.norvator.player.ui

import kotlinx.coroutines.flow.FlowCollector

private class UrlCollector(private val activity: PlayerActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        startPlaybackIfUrl(value)
    }

    private fun startPlaybackIfUrl(value: Boolean) {
        // The URL is read at each emission, not when the collector is built.
        activity.assetMediaUrl
            ?.takeIf { value }
            ?.let { activity.playerController.play(activity, activity.playerView, it, true) }
    }
}
