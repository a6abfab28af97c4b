/*
 * Receives each action on the player's controls and toolbar as its own call, carrying an asset, a
 * seek position or whether a restart starts from pause.
 */
package controlitems

import app.norvator.tv.norvator.model.tvapi.ShortAsset

/** What the viewer does on the player's controls and toolbar. */
interface ControlItemsCallback {
    fun playAsset(asset: ShortAsset)
    fun selectAsset(asset: ShortAsset)
    fun goToLive()
    fun onTrackSelectionClicked()
    fun restartFromBeginning()
    fun startRestart(fromPause: Boolean)
    fun seekTo(position: Int)
    fun onPipClicked()
    fun onBackClicked()
    fun onCastClicked()
    fun onBookmarkClicked()
    fun onFavClicked()
}
