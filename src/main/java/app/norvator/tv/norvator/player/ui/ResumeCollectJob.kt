/*
 * Suspends while feeding a flow of Unit signals into a resume collector until the flow completes.
 */
package app.norvator.tv.norvator.player.ui

import kotlinx.coroutines.flow.Flow

internal class ResumeCollectJob(private val flow: Flow<Unit?>, private val activity: PlayerActivity) {
    suspend fun run() {
        flow.collect(ResumeCollector(activity))
    }
}
