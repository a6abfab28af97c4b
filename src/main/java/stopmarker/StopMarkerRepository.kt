/*
 * One suspending call builds the marker to save and sends it as a create update on the IO
 * dispatcher. It goes together with the playlist, the starting point's enum name, the auto-play
 * flag and the chosen tracks.
 */
package stopmarker

import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.tvapi.response.StopMarkerUpdate
import app.norvator.tv.norvator.model.tvapi.response.StopMarkerWithId
import data.TvApiRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves where the user stopped watching an asset (the TV API's stop markers), with how playback was started
 * and the tracks that were on.
 */
class StopMarkerRepository(private val repository: TvApiRepository) {

    /** A given position (seconds) replaces the marker's own; a failed call is dropped (the marker is not kept). */
    suspend fun saveStopMarker(asset: ShortAsset, marker: ShortStopMarker, finished: Boolean, startingPoint: PlayerStartingPoint,
                               playlist: String?, autoPlay: Boolean, position: Long?, subtitle: String?, audio: String?) {
        // With position 120 and a marker at 45, 120 is saved; with null, 45 is saved. The duration
        // always comes from the marker and the finished flag from the caller.
        val saved = ShortStopMarker(position ?: marker.position, marker.duration, finished)
        withContext(Dispatchers.IO) {
            runCatching {
                repository.saveStopMarker(StopMarkerUpdate(create = StopMarkerWithId(asset.id, saved)),
                    playlist, startingPoint.name, autoPlay, subtitle, audio)
            }
        }
    }
}
