/*
 * Adapts a PIN result callback for one asset. Each result goes to the player with a reset action
 * built from the same asset and flag.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import pin.PinResult

internal class ResultHandler(private val activity: PlayerActivity, private val asset: ShortAsset, private val flag: Boolean) : (PinResult) -> Unit {

    fun handleResult(result: PinResult) {
        activity.handlePinResult(asset, result, PlaybackResetAction(flag, activity, asset))
    }

    override fun invoke(p1: PinResult) = handleResult(p1)
}
