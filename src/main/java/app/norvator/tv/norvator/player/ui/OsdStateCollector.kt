/*
 * Private to this file, it forwards each OSDData emission to applyOsdData exactly as
 * OsdDataCollector does.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.common.OSDData
import kotlinx.coroutines.flow.FlowCollector

private class OsdStateCollector(private val activity: PlayerActivity) : FlowCollector<OSDData> {
    override suspend fun emit(value: OSDData) {
        handleOsdData(value)
    }

    private fun handleOsdData(data: OSDData) {
        activity.applyOsdData(data)
    }
}
