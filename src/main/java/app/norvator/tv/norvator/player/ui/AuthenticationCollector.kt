/*
 * Each emitted authentication API value first releases the player, then opens the matching login
 * screen. Values other than SAPI and TVAPI only release the player.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import kotlinx.coroutines.flow.FlowCollector

internal class AuthenticationCollector(private val activity: PlayerActivity) : FlowCollector<AuthenticationApi> {

    override suspend fun emit(api: AuthenticationApi) {
        // The player is released before any screen opens, even when no screen follows.
        activity.releasePlayer()
        // Opens the login screen that belongs to the requested authentication API
        when (api) {
            AuthenticationApi.SAPI -> LoginActivity.Companion.launch(activity, 0)
            AuthenticationApi.TVAPI -> with(TvApiLoginActivity.Launcher) { activity.start() }
            else -> {}
        }
    }
}
