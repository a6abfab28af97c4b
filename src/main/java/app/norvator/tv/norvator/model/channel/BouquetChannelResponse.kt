/*
 * Gson response for one bouquet channel, which it turns into a BouquetChannelModel. The asset info
 * goes through AssetsMapper. The QoS data is taken from the first source only, and the OTT flag
 * checks every source.
 */
package app.norvator.tv.norvator.model.channel

import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse
import com.google.gson.annotations.SerializedName

data class BouquetChannelResponse(
    @SerializedName("assetInfo")
    val channelAsset: ShortAssetResponse,
    @SerializedName("alias")
    val alias: Boolean = false,
    @SerializedName("onlineEpg")
    val onlineEpg: Boolean = false,
    @SerializedName("sources")
    val bouquetChannelSources: List<BouquetChannelSource>
) {
    /**
     * This is recomputed on each access. The cast throws ClassCastException if the mapper returns
     * anything that is not a ShortChannel.
     */
    private val shortChannel: ShortChannel
        get() = AssetsMapper.mapShortAsset(channelAsset) as ShortChannel

    private fun hasOttStream() = bouquetChannelSources.any { it.type == Type.OTT }

    /**
     * A new model is built on each get. If the source list is empty, all QoS fields are null and
     * hasOttStream is false. If the first source is not OTT but the second is, qos describes the
     * first source and hasOttStream is still true.
     */
    val bouquetChannelModel: BouquetChannelModel
        get() = BouquetChannelModel(
            shortChannel,
            qos = BouquetQoSData(
                type = bouquetChannelSources.firstOrNull()?.type,
                params = bouquetChannelSources.firstOrNull()?.params,
                mediaType = bouquetChannelSources.firstOrNull()?.mediaType
            ),
            hasOttStream = hasOttStream()
        )
}
