/*
 * A function object that captures its arguments, so the asset switch can be invoked later.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.tvapi.ShortAsset

/** 按需停止当前播放，然后切换到目标资产 */
internal class PlaybackResetAction(
    private val reset: Boolean,
    private val activity: PlayerActivity,
    private val asset: ShortAsset,
) : () -> Unit {
    override fun invoke() {
        // Stop runs before resetAsset, so the old stream ends first.
        if (reset) {
            activity.playerController.stop()
        }
        activity.resetAsset(asset, reset)
    }
}
