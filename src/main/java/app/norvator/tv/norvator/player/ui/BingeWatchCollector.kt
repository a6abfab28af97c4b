/*
 * Turns each emitted pair of binge-watch and series info into a binge-watch prompt, skipping pairs
 * that have no binge-watch info.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.norvator.tv.norvator.model.tvapi.response.SeriesInfo
import kotlinx.coroutines.flow.FlowCollector

internal class BingeWatchCollector(private val activity: PlayerActivity, private val defaultPlaylist: String) : FlowCollector<Pair<BingeWatchInfo?, SeriesInfo?>> {
    override suspend fun emit(pair: Pair<BingeWatchInfo?, SeriesInfo?>) {
        val info = pair.first
        val season = pair.second
        if (info != null) {
            // A null playlist in the info falls back to the playlist given at construction.
            val p = info.playlist ?: defaultPlaylist
            activity.showBingeWatch(info, season, p)
        }
    }
}
