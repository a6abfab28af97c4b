package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.login.splash.SplashActivity
import kotlinx.coroutines.flow.FlowCollector

class ExitCollector(private val activity: PlayerActivity) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Finishes the player before starting the splash screen, so the player is not left on the
        // back stack.
        PlayerNavigation.finish(activity)
        SplashActivity.start(activity, null)
    }
}
