/*
 * Suspends while feeding every fingerprint overlay model from a flow to the player, returning when
 * the flow completes.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.fingerprint.FingerprintOverlayModel
import kotlinx.coroutines.flow.Flow

internal class FingerprintOverlayCollectJob(private val flow: Flow<FingerprintOverlayModel?>, private val activity: PlayerActivity) {
    suspend fun run() {
        flow.collect(FingerprintOverlayCollector(activity))
    }
}
