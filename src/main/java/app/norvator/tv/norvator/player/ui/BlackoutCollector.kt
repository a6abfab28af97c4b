/*
 * Applies each non-null blackout interval emitted by a flow to the player; null emissions are
 * ignored entirely.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.player.BlackoutInterval
import kotlinx.coroutines.flow.FlowCollector

internal class BlackoutCollector(private val activity: PlayerActivity) : FlowCollector<BlackoutInterval?> {

    override suspend fun emit(interval: BlackoutInterval?) {
        if (interval != null) {
            activity.applyBlackout(interval)
        }
    }
}
