/*
 * A channel with its quality data and OTT flag. Because programs is declared in the class body,
 * equals, hashCode and copy ignore it, and a copy starts with an empty map.
 */
package app.norvator.tv.norvator.model.channel

import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.TimeRange

data class BouquetChannelModel(
    val channelAsset: ShortChannel,
    val qos: BouquetQoSData,
    val hasOttStream: Boolean
) {
    /** The channel's programmes loaded so far, by the time range they were loaded for. */
    val programs: MutableMap<TimeRange, List<ShortEpg>> = HashMap()
}
