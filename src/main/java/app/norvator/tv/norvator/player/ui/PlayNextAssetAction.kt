/*
 * Plays the first asset of a next-assets model with the model's playlist; an empty asset list
 * returns without playing anything.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.tvapi.NextAssetsModel

internal class PlayNextAssetAction(private val model: NextAssetsModel, private val activity: PlayerActivity) {

    suspend fun run() {
        val asset = model.assets.firstOrNull() ?: return
        activity.playAsset(asset, model.playlist, true)
    }
}
