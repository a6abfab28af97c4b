/*
 * Delivers each player event to the activity's applyPlayerEvent in emission order, one at a time,
 * because collection is sequential.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.player.core.PlayerEvent
import kotlinx.coroutines.flow.FlowCollector

internal class PlayerEventCollector(private val activity: PlayerActivity) : FlowCollector<PlayerEvent> {
    override suspend fun emit(value: PlayerEvent) {
        handlePlayerEvent(value)
    }

    private fun handlePlayerEvent(event: PlayerEvent) {
        activity.applyPlayerEvent(event)
    }
}
