/*
 * Loads the asset's channel, then restarts the EPG updater and channel playback with it.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import assetutils.channelId

internal suspend fun shortAssetLoader(
    asset: ShortAsset,
    activity: PlayerActivity,
) {
    // Returns early without a channel id or a loaded channel.
    val channelId = asset.channelId() ?: return
    val now = activity.playerViewModel.loadChannel(channelId) ?: return
    // When now.now is null, the asset itself is used in both calls.
    activity.restartEpgUpdater.restart(now.now ?: asset)
    activity.startChannelPlayback(now, now.now ?: asset, true)
}
