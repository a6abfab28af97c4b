/*
 * Sets the activity controls' visibility from each emitted Boolean.
 */
package app.norvator.tv.norvator.player.ui

import kotlinx.coroutines.flow.FlowCollector

class BooleanCollector(private val activity: PlayerActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        activity.controls.setControlsVisible(value)
    }
}
