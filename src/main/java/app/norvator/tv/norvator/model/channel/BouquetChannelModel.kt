package app.norvator.tv.norvator.model.channel

import app.norvator.tv.norvator.model.tvapi.ShortChannel

data class BouquetChannelModel(
    val channelAsset: ShortChannel,
    val qos: BouquetQoSData,
    val hasOttStream: Boolean
)
