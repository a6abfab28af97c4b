/*
 * Groups the contract the channel lists use to report clicks, long clicks and focus, and to fetch
 * a channel's current asset.
 */
package adapters

import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ShortAsset

object ChannelAdapterCallbacks {
    /** What the channel lists report. */
    interface Listener {
        fun onAssetClicked(asset: ShortAsset)
        fun onChannelClicked(model: BouquetChannelModel)
        fun onAssetLongClicked(asset: ShortAsset)
        fun onChannelFocused(channelId: String)
        /**
         * Suspends, so callers need a coroutine; both the channel id and the result may be null.
         */
        suspend fun fetchAsset(channelId: String?): ShortAsset?
    }
}
