package util

import app.norvator.tv.norvator.model.tvapi.AssetInfo
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortAssetWithChannel
import app.norvator.tv.norvator.model.tvapi.ShortChannel

object AssetUtils {
    /** The asset's own id. */
    @JvmStatic
    fun getAssetId(asset: ShortAsset): String = asset.id

    /** The channel an asset plays on: a channel's own id, else the asset's channel id (null when it has none). */
    @JvmStatic
    fun getChannelId(asset: ShortAsset): String? = when (asset) {
        is ShortChannel -> asset.id
        is ShortAssetWithChannel -> asset.channelId
        else -> null
    }

    /** Names (actors, genres) as the asset infos of a downloaded asset, titled by the name. */
    @JvmStatic
    fun toAssetInfos(names: List<String>?): List<AssetInfo>? = names?.map { AssetInfo(it, null) }
}
