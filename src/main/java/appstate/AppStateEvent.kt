/*
 * Publishes the app's foreground and background state as a StateFlow and records each change in
 * the stats first.
 */
package appstate

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import store.StatsProvider

/**
 * The app's last move: to the background (true) or to the foreground (false), null before the
 * first; each move is also recorded in the stats.
 */
class AppStateEvent(private val statsProvider: StatsProvider) {
    private val background = MutableStateFlow<Boolean?>(null)

    val isInBackground: StateFlow<Boolean?> get() = background

    suspend fun emit(enterBackground: Boolean) {
        // The stats record happens before the state changes, so observers never see a state that
        // is not yet recorded.
        statsProvider.record("app_state", mapOf("background" to enterBackground.toString()))
        // A StateFlow skips values equal to the current one. Two background moves in a row record
        // two stats entries but notify collectors once.
        background.emit(enterBackground)
    }
}
