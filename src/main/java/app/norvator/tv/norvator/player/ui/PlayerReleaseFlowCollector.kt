/*
 * Suspends while collecting the flow, releasing the player on each emission.
 */
package app.norvator.tv.norvator.player.ui

import kotlinx.coroutines.flow.Flow

private suspend fun playerReleaseFlowCollector(flow: Flow<Unit>, activity: PlayerActivity) {
    flow.collect(PlayerReleaseCollector(activity))
}
