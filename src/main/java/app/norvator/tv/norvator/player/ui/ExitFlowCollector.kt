/*
 * Suspends while collecting the flow, running ExitCollector's exit steps on each emission.
 */
package app.norvator.tv.norvator.player.ui

import kotlinx.coroutines.flow.Flow

private suspend fun exitFlowCollector(flow: Flow<Unit>, activity: PlayerActivity) {
    flow.collect(ExitCollector(activity))
}
