/*
 * Passes each selected subtitle track from the flow to the cast view.
 */
package app.norvator.tv.norvator.cast

import tracks.MediaTrack
import kotlinx.coroutines.flow.FlowCollector

internal class SubtitleTrackCollector(private val view: CastView) : FlowCollector<MediaTrack> {
    override suspend fun emit(value: MediaTrack) = view.onSubtitleTrackSelected(value)
}
