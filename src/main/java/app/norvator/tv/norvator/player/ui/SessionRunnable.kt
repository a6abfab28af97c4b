/*
 * Ends the player view model's session when run; the resume dialog uses it as its action.
 */
package app.norvator.tv.norvator.player.ui

internal class SessionRunnable(private val activity: PlayerActivity) : Runnable {

    override fun run() {
        activity.getPlayerViewModel().endSession()
    }
}
