/*
 * Supplies the download notification's small icon and a tap intent that opens the offline player
 * with the download id as an extra.
 */
package common

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity

/**
 * What the download notifications show and open.
 */
class NotificationResourcesProvider(private val context: Context) {

    fun getSmallIcon(): Int = android.R.drawable.stat_sys_download

    /** Opens the offline player on the download (its id is the player's "downloadId"). */
    fun createContentIntent(context: Context, downloadId: String): PendingIntent? {
        val intent = Intent(context, OfflinePlayerActivity::class.java)
        intent.putExtra(EXTRA_DOWNLOAD_ID, downloadId)
        // The download id's hash is the request code, so each download gets its own PendingIntent
        // and FLAG_UPDATE_CURRENT refreshes only that one's extras.
        return PendingIntent.getActivity(context, downloadId.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    companion object {
        const val EXTRA_DOWNLOAD_ID = "downloadId"
    }
}
