/*
 * ExoPlayer's download manager calls onDownloadChanged on every state change. Only the completed
 * and failed states act, and a completed download is recorded through the repository before its
 * notification is built.
 */
package repository

import android.app.NotificationManager
import android.content.Context
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.util.Util
import common.NotificationResourcesProvider

/**
 * Shows a notification when a download finishes or fails, and records a finished one in the downloads database.
 */
class DownloadStateListener(
    private val context: Context,
    private val repository: DownloadToGoRepository,
    private val resources: NotificationResourcesProvider
) : DownloadManager.Listener {

    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
        val helper = repository.getDownloadNotificationHelper()
        // The request's custom data holds the title as UTF-8 bytes.
        val title = Util.fromUtf8Bytes(download.request.data)
        val intent = resources.createContentIntent(context, download.request.id)
        if (download.state == Download.STATE_COMPLETED) repository.recordDownload(download)
        // Any other state returns here, with no notification.
        val notification = when (download.state) {
            Download.STATE_COMPLETED -> helper.buildDownloadCompletedNotification(context, resources.getSmallIcon(), intent, title)
            Download.STATE_FAILED -> helper.buildDownloadFailedNotification(context, resources.getSmallIcon(), intent, title)
            else -> return
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id comes from the request id, so a later notification for the same download replaces
        // the earlier one.
        manager.notify(download.request.id.hashCode(), notification)
    }
}
