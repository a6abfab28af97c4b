/*
 * load shows loading, fetches on the IO dispatcher, stores the result in the channel's cache and
 * then binds it; bindPrograms on its own only reads that cache.
 */
package q5

import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.TimeRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.ProgramsRepository

/**
 * Loads a channel's programmes of a guide day into the channel (by day range) and shows them, or
 * the empty state when there are none (or they can't be loaded).
 */
class ProgramsPresenter(private val view: ProgramsView, private val repository: ProgramsRepository, private val scope: CoroutineScope) {

    fun loadPrograms(channel: BouquetChannelModel, selectedDate: Long, timestamp: Long) =
        load(channel, TimeRange.tvGuideRange(selectedDate), timestamp)

    fun refreshPrograms(channel: BouquetChannelModel, timestamp: Long, range: TimeRange) = load(channel, range, timestamp)

    fun bindPrograms(channel: BouquetChannelModel, timestamp: Long, range: TimeRange) {
        // A range that was never stored and a range stored empty both show the empty state.
        if (channel.programs[range].isNullOrEmpty()) {
            view.showEmptyState()
        } else {
            view.hideEmptyState()
            view.onProgramsLoaded(channel, timestamp)
        }
    }

    private fun load(channel: BouquetChannelModel, range: TimeRange, timestamp: Long) {
        view.showLoading()
        scope.launch {
            // Any failure becomes an empty list, which then shows the empty state.
            val programs = runCatching { withContext(Dispatchers.IO) { repository.programs(channel, range) } }.getOrDefault(emptyList())
            // Stored even when empty, so a later bind of this range shows empty without fetching.
            channel.programs[range] = programs
            // The coroutine is back on the scope's dispatcher here, so view calls run where the
            // scope runs.
            view.hideLoading()
            bindPrograms(channel, timestamp, range)
        }
    }
}
