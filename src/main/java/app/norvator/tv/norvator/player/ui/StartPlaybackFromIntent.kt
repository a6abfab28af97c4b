/*
 * Starts playback from an intent. Intents without an emptyAsset extra are played directly.
 * Otherwise the view model first builds a full playback intent from the extras.
 */
package app.norvator.tv.norvator.player.ui

import android.content.Intent
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset

internal class StartPlaybackFromIntent(private val intent: Intent, private val activity: PlayerActivity) {

    suspend fun run() {
        if (!intent.hasExtra("emptyAsset")) {
            activity.playFromIntent(intent)
            return
        }
        // Loading is shown before the suspending call that builds the intent.
        activity.setLoading(true)
        val asset = intent.extras?.getSerializable("emptyAsset") as ShortAsset
        val playlist = intent.extras?.getString("playlistParam")
        // This is null only when the intent has no extras; a missing key gives 0.
        val orientation = intent.extras?.getInt("orientation")
        val startPoint = intent.extras?.getSerializable("starting_point") as? PlayerStartingPoint
        // The restart flag comes from the activity's own intent, not the passed one, and defaults
        // to false.
        val isRestart = activity.intent.extras?.getBoolean("is_restart") ?: false
        // The asset only carries a stub, so a full playback intent is built for it first
        val result = activity.getPlayerViewModel().createPlaybackIntent(asset, playlist, startPoint, orientation, isRestart)
        activity.playFromIntent(result)
    }
}
