/*
 * Turns a PIN prompt result into a playback call. The constructor captures every playback
 * argument, and invoke passes the result and a lambda to handlePinResult. That lambda runs
 * startPlayback with the captured values.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset

import pin.PinResult

internal class PinResultHandler(
    private val activity: PlayerActivity,
    private val asset: ShortAsset,
    private val name: String,
    private val offset: Long?,
    private val resume: Boolean,
    private val live: Boolean,
    private val startingPoint: PlayerStartingPoint?
) : (PinResult) -> Unit {
    override fun invoke(result: PinResult) {
        PlayerActivity.handlePinResult(this.activity, this.asset, result) {
            PlayerActivity.startPlayback(this.activity, this.asset, this.name, this.offset, this.resume, this.live, this.startingPoint)
        }
    }
}
