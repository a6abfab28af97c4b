/*
 * Forwards each emitted OSDData unchanged to the activity's applyOsdData, running in whichever
 * coroutine collects the flow.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.common.OSDData
import kotlinx.coroutines.flow.FlowCollector

internal class OsdDataCollector(private val activity: PlayerActivity) : FlowCollector<OSDData> {
    override suspend fun emit(value: OSDData) {
        handleOsdData(value)
    }

    private fun handleOsdData(data: OSDData) {
        activity.applyOsdData(data)
    }
}
