/*
 * Hides the player's overlays whenever a flow emits true; false emissions do nothing here.
 */
package app.norvator.tv.norvator.player.ui

import kotlinx.coroutines.flow.FlowCollector

internal class FlagCollector(private val activity: PlayerActivity) : FlowCollector<Boolean> {
    override suspend fun emit(flag: Boolean) {
        if (flag) {
            activity.hideOverlays()
        }
    }
}
