/*
 * Suspends while collecting the flow, passing each value to BooleanCollector.
 */
package app.norvator.tv.norvator.player.ui

import kotlinx.coroutines.flow.Flow

internal suspend fun booleanFlowCollector(flow: Flow<Boolean>, activity: PlayerActivity) {
    flow.collect(BooleanCollector(activity))
}
