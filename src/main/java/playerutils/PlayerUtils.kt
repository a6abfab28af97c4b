/*
 * One helper that stops a player and then releases it.
 */
package playerutils

import com.google.android.exoplayer2.Player

object PlayerUtils {
    /** Stops the player and frees its resources. */
    fun release(player: Player) {
        player.stop()
        player.release()
    }
}
