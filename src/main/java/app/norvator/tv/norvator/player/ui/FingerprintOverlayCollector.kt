/*
 * Hands every emitted overlay model to the player's fingerprint overlay helper. Unlike the
 * blackout collector, null values are passed through too.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.fingerprint.FingerprintOverlayModel
import kotlinx.coroutines.flow.FlowCollector

internal class FingerprintOverlayCollector(private val activity: PlayerActivity) : FlowCollector<FingerprintOverlayModel?> {
    override suspend fun emit(model: FingerprintOverlayModel?) {
        activity.fingerprintOverlayViewHelper.update(model)
    }
}
