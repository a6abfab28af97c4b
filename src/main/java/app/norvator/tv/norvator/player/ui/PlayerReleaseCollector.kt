/*
 * On each emission, releases the controller's current player through PlayerUtils; with no player
 * set, nothing happens.
 */
package app.norvator.tv.norvator.player.ui

import kotlinx.coroutines.flow.FlowCollector
import playerutils.PlayerUtils

class PlayerReleaseCollector(private val activity: PlayerActivity) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        activity.playerController.player?.let { PlayerUtils.release(it) }
    }
}
