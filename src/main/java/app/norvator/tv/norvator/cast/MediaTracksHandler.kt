/*
 * Passes each list of available media tracks to the cast view's onMediaTracksChanged.
 */
package app.norvator.tv.norvator.cast

import tracks.MediaTrack

internal class MediaTracksHandler(private val view: CastView) : (ArrayList<MediaTrack>) -> Unit {
    override fun invoke(availableTracks: ArrayList<MediaTrack>) {
        view.onMediaTracksChanged(availableTracks)
    }
}
