/*
 * Suspends while collecting authentication states and passes each one to an
 * AuthenticationCollector bound to the given activity.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import kotlinx.coroutines.flow.Flow

internal suspend fun collectPlayerState(
    stateFlow: Flow<AuthenticationApi>,
    activity: PlayerActivity
) {
    stateFlow.collect(AuthenticationCollector(activity))
}
