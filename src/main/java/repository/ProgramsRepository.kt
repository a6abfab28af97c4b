/*
 * Asks the API for one channel over the range's bounds, takes that channel's entry by asset id
 * (empty if absent) and sorts it by start time, so list order follows time.
 */
package repository

import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.TimeRange
import data.DataProvider
import javax.inject.Inject

/** The programmes of a channel in a time range, from the TV API's guide. */
class ProgramsRepository @Inject constructor(private val dataProvider: DataProvider) {
    fun programs(channel: BouquetChannelModel, range: TimeRange): List<ShortEpg> =
        dataProvider.tvApi().epg(listOf(channel), range.fromTime, range.toTime)[channel.channelAsset.id].orEmpty()
            .sortedBy { it.startTime }
}
