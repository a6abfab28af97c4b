/*
 * Saves a stop marker for the watched asset with one repository call. It gathers the finish state,
 * playlist and active track languages from the player first.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import stopmarker.StopMarkerRepository

internal class SaveStopMarkerAction(private val repository: StopMarkerRepository?, private val activity: PlayerActivity,
    private val info: CurrentAssetInfo, private val marker: ShortStopMarker, private val flag: Boolean, private val position: Long?) {

    suspend fun run() {
        // A null repository makes the action return before any player state is read.
        val repo = this.repository ?: return
        // Falls back to the current asset, then to the asset of the info itself
        val asset = activity.findAssetForInfo(info) ?: (activity.getCurrentAsset() ?: info.asset)
        val finished = activity.isPlaybackFinished()
        // The starting point is always recorded as manual.
        val point = PlayerStartingPoint.MANUAL
        val playlist = info.playlist
        // Each language is null when no track of that kind is active.
        val subtitle = activity.getPlayer().activeSubtitleShortMediaTrack?.language
        val audio = activity.getPlayer().activeAudioShortMediaTrack?.language
        repo.saveStopMarker(asset, marker, finished, point, playlist, flag, position, subtitle, audio)
    }
}
