/*
 * Implemented by the host. The view reports taps and long presses on assets, and the pager height
 * it needs.
 */
package livetv

import app.norvator.tv.norvator.model.tvapi.ShortAsset

/** What the live TV view hands its host: the assets picked and the height its pager leaves. */
interface LiveTvCallback {
    fun onAssetSelected(asset: ShortAsset)
    fun onAssetLongClicked(asset: ShortAsset)
    fun setPagerHeight(height: Int)
}
