/*
 * On every emission, whether null or Unit, stops the player controller, then shows a dialog whose
 * action ends the session.
 */
package app.norvator.tv.norvator.player.ui

import dialog.DialogHelper
import kotlinx.coroutines.flow.FlowCollector

internal class ResumeCollector(private val activity: PlayerActivity) : FlowCollector<Unit?> {
    override suspend fun emit(unit: Unit?) {
        activity.getPlayerController().stop()
        DialogHelper.showDialog(activity, SessionRunnable(activity))
    }
}
