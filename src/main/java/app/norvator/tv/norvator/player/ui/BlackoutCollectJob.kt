/*
 * Suspends while feeding a flow of blackout intervals into the player, returning when the flow
 * completes.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.player.BlackoutInterval
import kotlinx.coroutines.flow.Flow

internal class BlackoutCollectJob(private val flow: Flow<BlackoutInterval?>, private val activity: PlayerActivity) {
    suspend fun run() {
        flow.collect(BlackoutCollector(activity))
    }
}
