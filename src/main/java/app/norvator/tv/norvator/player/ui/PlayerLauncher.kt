/*
 * Builds the intent that opens PlayerActivity for an asset, putting the asset, playlist, starting
 * point, restart flag and an optional orientation in its extras, and closes a given activity.
 */
package app.norvator.tv.norvator.player.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset

/**
 * The orientation extra is added only when non-null, under a plain string key, unlike the other
 * extras, which use PlayerActivity's constants.
 */
object PlayerLauncher {
    /** The player's intent for an asset. */
    @JvmStatic
    fun createIntent(context: Context, asset: ShortAsset, playlist: String?, startingPoint: PlayerStartingPoint?, orientation: Int?, isRestart: Boolean): Intent =
        Intent(context, PlayerActivity::class.java)
            .putExtra(PlayerActivity.EXTRA_ASSET, asset)
            .putExtra(PlayerActivity.EXTRA_PLAYLIST, playlist)
            .putExtra(PlayerActivity.EXTRA_STARTING_POINT, startingPoint)
            .putExtra(PlayerActivity.EXTRA_IS_RESTART, isRestart)
            .apply { if (orientation != null) putExtra("orientation", orientation) }

    @JvmStatic
    fun closePlayer(activity: Activity) {
        // Finishes whichever activity is passed in.
        activity.finish()
    }
}
