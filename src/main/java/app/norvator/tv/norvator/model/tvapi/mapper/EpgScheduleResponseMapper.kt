/*
 * Builds per-channel short EPG lists from schedule responses whose JSON body is keyed by channel
 * id. The two-argument map pairs every channel with every source and calls the per-channel map.
 * That map deserializes the channel's entry with Gson and keeps only assets that AssetsMapper
 * returns as ShortEpg.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.response.EpgScheduleResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object EpgScheduleResponseMapper {

    fun map(
        lookUpChannels: List<BouquetChannelModel>,
        sources: List<EpgScheduleResponse>
    ): Map<String, List<ShortEpg>> {
        val channelsEpg = HashMap<String, List<ShortEpg>>()
        // Iterates over a copy of the channel list. A channel with no ShortEpg in any source gets
        // no key in the result map.
        ArrayList(lookUpChannels).forEach { channel ->
            sources.forEach { epg ->
                val channelId = channel.channelAsset.id
                // a later source with entries for the channel replaces an earlier one
                map(channelId, epg).run { if (isEmpty()) null else this }?.let { channelsEpg[channelId] = it }
            }
        }
        return channelsEpg
    }

    fun map(channelId: String, epg: EpgScheduleResponse): List<ShortEpg> {
        val channelEpg = mutableListOf<ShortEpg>()
        // If the body has no key for the channel id, the result is an empty list.
        if (epg.body.has(channelId)) {
            Gson().fromJson<List<ShortAssetResponse>>(
                epg.body[channelId],
                object : TypeToken<List<ShortAssetResponse>>() {}.type
            ).forEach { response ->
                AssetsMapper.mapShortAsset(response).run {
                    if (this is ShortEpg) channelEpg += this
                }
            }
        }
        return channelEpg
    }
}
