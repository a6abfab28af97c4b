/*
 * Hands each emitted next-assets model to the activity's showNextAssets.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import kotlinx.coroutines.flow.FlowCollector

internal class NextAssetsCollector(private val activity: PlayerActivity) : FlowCollector<NextAssetsModel?> {
    override suspend fun emit(value: NextAssetsModel?) {
        handleNextAssets(value)
    }

    private fun handleNextAssets(model: NextAssetsModel?) {
        // A null model makes no call at all, so nothing is shown or cleared here.
        model?.let { activity.showNextAssets(it) }
    }
}
