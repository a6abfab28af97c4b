/*
 * States the player reports while playing; only Error carries data, a code string.
 */
package app.norvator.tv.norvator.player.core

/** What the player reports while it plays. */
sealed class PlayerEvent {
    object Buffering : PlayerEvent()
    object Ready : PlayerEvent()
    object Ended : PlayerEvent()
    data class Error(val code: String) : PlayerEvent()
}
