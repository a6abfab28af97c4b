/*
 * Finds the channel for an asset through the view model and, if one is found, resets the player
 * manager before playing that channel.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel

import util.AssetUtils

internal suspend fun resolveChannel(
    asset: ShortAsset,
    activity: PlayerActivity
) {
    val channelId: String? = AssetUtils.getChannelId(asset)

    // Assets without a channel id end here and playback does not change.
    if (channelId == null) {
        return
    }

    val resolvedChannel: ShortChannel? = activity.playerViewModel.getChannel(channelId)
    if (resolvedChannel != null) {
        PlayerActivity.getPlayerManager(activity).reset()
        PlayerActivity.playChannel(activity, resolvedChannel)
    }
}
