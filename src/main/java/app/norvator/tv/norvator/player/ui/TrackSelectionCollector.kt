/*
 * Applies each emitted track to the player, then reports the choice to the track-selection panel
 * for the current asset.
 */
package app.norvator.tv.norvator.player.ui

import assetutils.assetId
import assetutils.assetName
import contextutils.deviceContext
import kotlinx.coroutines.flow.FlowCollector
import tracks.MediaTrack

internal class TrackSelectionCollector(private val activity: PlayerActivity) : FlowCollector<MediaTrack?> {
    override suspend fun emit(value: MediaTrack?) {
        applyTrackSelection(value)
    }

    private fun applyTrackSelection(track: MediaTrack?) {
        activity.playerController.selectTrack(track)
        // With no current asset, the track is still selected, but the panel gets no report.
        activity.currentAsset?.let { asset ->
            activity.trackSelectionPanel.onTrackSelected(
                context = activity.deviceContext(),
                assetId = asset.assetId(),
                optionName = asset.assetName(),
                selectedAudioLang = track?.takeIf { it.type == MediaTrack.TrackType.AUDIO }?.language,
                // 未选择轨道时，字幕显示为“已禁用”
                selectedSubLang = if (track == null) {
                    activity.translator.translate("sg.ui.action.disabled")
                } else if (track.type == MediaTrack.TrackType.TEXT) {
                    track.language
                } else {
                    // Any non-text track, audio included, reports a null subtitle language, and a
                    // text track likewise reports a null audio language.
                    null
                },
            )
        }
    }
}
