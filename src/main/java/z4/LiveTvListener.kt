/*
 * Adapts the live TV view's callback to the sheet's own events through default methods.
 * Implementers then write only the click, selection and height handlers.
 */
package z4

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import livetv.LiveTvCallback

/**
 * The player's live TV sheet: its peek height and the assets picked on it. As the live TV view's callback: the
 * pager's height sets the peek height and a long click counts as a click.
 */
interface LiveTvListener : LiveTvCallback {
    fun onPeekHeightChanged(height: Int)
    fun onAssetClicked(asset: ShortAsset)
    override fun onAssetSelected(asset: ShortAsset)

    override fun onAssetLongClicked(asset: ShortAsset) = onAssetClicked(asset)

    override fun setPagerHeight(height: Int) = onPeekHeightChanged(height)
}
