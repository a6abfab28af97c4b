package repository

import android.content.Context
import android.os.StatFs
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File
import java.util.concurrent.Executors

/**
 * The offline downloads: ExoPlayer's download manager over a cache folder in the app's files.
 */
class DownloadToGoRepository(private val context: Context, private val minFreeBytes: Long = MIN_FREE_BYTES) {

    private val databaseProvider by lazy { StandaloneDatabaseProvider(context) }

    private val downloadDirectory by lazy { File(context.getExternalFilesDir(null) ?: context.filesDir, "downloads") }

    private val cache by lazy { SimpleCache(downloadDirectory, NoOpCacheEvictor(), databaseProvider) }

    private val manager by lazy {
        DownloadManager(context, databaseProvider, cache, DefaultHttpDataSource.Factory(), Executors.newFixedThreadPool(2))
    }

    private val notificationHelper by lazy { DownloadNotificationHelper(context, CHANNEL_ID) }

    fun getDownloadManager(): DownloadManager = manager

    fun getDownloadNotificationHelper(): DownloadNotificationHelper = notificationHelper

    fun hasFreeStorage(): Boolean {
        downloadDirectory.mkdirs()
        return StatFs(downloadDirectory.path).availableBytes > minFreeBytes
    }

    companion object {
        const val CHANNEL_ID = "dtg"
        const val MIN_FREE_BYTES = 100L * 1024 * 1024
    }
}
