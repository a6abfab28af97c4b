package common

import android.app.PendingIntent
import android.content.Context

/**
 * What the download notifications show and open.
 */
class NotificationResourcesProvider(private val context: Context) {

    fun getSmallIcon(): Int = android.R.drawable.stat_sys_download

    /** Opens the app (its launcher screen) with the download's id. */
    fun createContentIntent(context: Context, downloadId: String): PendingIntent? {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return null
        intent.putExtra(EXTRA_DOWNLOAD_ID, downloadId)
        return PendingIntent.getActivity(context, downloadId.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    companion object {
        const val EXTRA_DOWNLOAD_ID = "downloadId"
    }
}
