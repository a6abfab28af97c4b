/*
 * Handles each resolved media URL that a flow emits. Null values are ignored. A non-null value
 * first tears down the current player screen, then either goes to external playback or plays the
 * URL in the activity.
 */
package app.norvator.tv.norvator.player.ui

import android.content.Intent

import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortEpg

import media.MediaUrlHelper

import kotlinx.coroutines.flow.FlowCollector

import util.AssetUtils

internal class MediaUrlCollector(
    private val activity: PlayerActivity
) : FlowCollector<AssetMediaUrl?> {
    override suspend fun emit(value: AssetMediaUrl?) {
        if (value != null) {
            activity.closeActivity(PlayerActivity::class.java)
            activity.sendBroadcast(Intent("pip_close"))
            // The end time falls back to -1 when the current asset is not a ShortEpg or has no end
            // time.
            activity.getPlayerController().setEndTime(((PlayerActivity.getCurrentAsset(activity) as? ShortEpg)?.endTime ?: -1L))
            // External URLs are handed off and the player is closed
            if (MediaUrlHelper.isExternalUrl(value.mediaUrl)) {
                activity.setExternalPlayback(true)
                MediaUrlHelper.openExternalUrl(value.mediaUrl, activity, AssetUtils.getAssetId(value.asset))
                PlayerLauncher.closePlayer(activity)
            } else {
                PlayerActivity.playMediaUrl(activity, value)
            }
        }
    }
}
