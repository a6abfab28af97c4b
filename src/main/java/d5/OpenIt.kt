/*
 * Builds the player intent for the asset, with every other argument null or false, and starts it
 * from the given context.
 */
package d5

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.player.ui.PlayerLauncher

/** Opens the asset (a channel: its live stream) in the player. */
fun openIt(context: Context, asset: ShortAsset) {
    val intent = PlayerLauncher.createIntent(context, asset, null, null, null, false)
    // Outside an activity there is no task to join, so startActivity needs FLAG_ACTIVITY_NEW_TASK.
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
