/*
 * Implemented by views that follow a cast session. On new media the controller first sends any
 * pending visibility change, then the list or single asset, then onPlayStarted.
 */
package h

import app.norvator.tv.norvator.ds.models.listeners.RequestActions
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse

/** What the cast controller reports about the session and the media on the device. */
interface CastControllerCallback {
    fun onPlayStarted(startingPoint: PlayerStartingPoint?)
    fun onDisconnect()
    fun onPlaybackStopped()
    fun onControllerVisibilityChanged(show: Boolean)
    fun onPlayingStatusChanged(isPlaying: Boolean)
    /**
     * Sent when the device queue holds more than one item; onSingleAsset is sent otherwise.
     */
    fun onAssetListChanged(selectedAsset: CastAsset, assetList: ArrayList<CastAsset>)
    fun onComplexAssetSelected(selectedAsset: CastAsset, assetList: ArrayList<CastAsset>)
    fun onAssetChanged(asset: CastAsset, isLive: Boolean)
    /**
     * Null when the device reports no active tracks.
     */
    fun onActiveTracksChanged(activeTrackIds: LongArray?)
    fun onError(asset: ShortAsset?, error: GenericErrorResponse)
    fun onAssetUpdated(asset: CastAsset)
    fun onSingleAsset(asset: CastAsset)
    fun onPinRequired(requestActions: RequestActions)
    /**
     * Not sent for a pause that happens during a seek.
     */
    fun onPaused()
}
