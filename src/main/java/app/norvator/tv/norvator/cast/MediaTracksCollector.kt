/*
 * Forwards each emitted track list unchanged to the cast view's mediaTracksObserver.
 */
package app.norvator.tv.norvator.cast

import tracks.MediaTrack
import kotlinx.coroutines.flow.FlowCollector

internal class MediaTracksCollector(private val view: CastView) : FlowCollector<ArrayList<MediaTrack>> {
    override suspend fun emit(value: ArrayList<MediaTrack>) = view.mediaTracksObserver.invoke(value)
}
