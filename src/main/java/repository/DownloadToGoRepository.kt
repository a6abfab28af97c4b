/*
 * Each heavy object is created lazily on first use and then shared. The database provider feeds
 * both the cache and the download manager, and the cache backs both downloading and offline
 * playback. Room work goes through one single-thread executor.
 */
package repository

import android.content.Context
import android.os.StatFs
import androidx.room.Room
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File
import java.util.concurrent.Executors
import model.DownloadEntity
import tv.norvator.download_to_go.database.DownloadsDatabase

/**
 * The offline downloads: ExoPlayer's download manager over a cache folder in the app's files.
 */
class DownloadToGoRepository(private val context: Context, private val minFreeBytes: Long = MIN_FREE_BYTES) {

    private val databaseProvider by lazy { StandaloneDatabaseProvider(context) }

    /**
     * External app storage when it is available, otherwise internal files.
     */
    private val downloadDirectory by lazy { File(context.getExternalFilesDir(null) ?: context.filesDir, "downloads") }

    /**
     * NoOpCacheEvictor never evicts, so downloaded media stays until it is removed; SimpleCache
     * allows only one instance per folder in a process.
     */
    private val cache by lazy { SimpleCache(downloadDirectory, NoOpCacheEvictor(), databaseProvider) }

    private val manager by lazy {
        // Downloads run on a pool of two threads.
        DownloadManager(context, databaseProvider, cache, DefaultHttpDataSource.Factory(), Executors.newFixedThreadPool(2))
    }

    private val notificationHelper by lazy { DownloadNotificationHelper(context, CHANNEL_ID) }

    private val database by lazy {
        Room.databaseBuilder(context, DownloadsDatabase::class.java, DATABASE_NAME).build()
    }

    /** The database's work runs here, off the main thread. */
    val databaseExecutor = Executors.newSingleThreadExecutor { Thread(it, "downloads-db").apply { isDaemon = true } }

    fun getDownloadManager(): DownloadManager = manager

    fun downloadDao() = database.downloadDao()

    /** Reads downloaded media from the cache only (offline: no network behind it). */
    fun cacheDataSourceFactory(): DataSource.Factory = CacheDataSource.Factory().setCache(cache).setCacheWriteDataSinkFactory(null)

    /**
     * Records a finished download with the asset and licence of its request, and closes the request; a download no
     * request of the app asked for is not recorded.
     */
    fun recordDownload(download: Download) {
        databaseExecutor.execute {
            val dao = downloadDao()
            // With no pending request for this id, nothing is recorded.
            val request = dao.getRequest(download.request.id) ?: return@execute
            // The request's stored licence is preferred; otherwise the key-set id of the download
            // request is used.
            dao.insertDownload(DownloadEntity(request.id, request.asset, null,
                request.keySet ?: download.request.keySetId, request.requestedAt, request.licenseDurationSec))
            // The request is deleted only after the insert, so a failing insert leaves it in
            // place.
            dao.deleteRequest(request.id)
        }
    }

    fun getDownloadNotificationHelper(): DownloadNotificationHelper = notificationHelper

    fun hasFreeStorage(): Boolean {
        // The folder is created first because StatFs needs a path that exists.
        downloadDirectory.mkdirs()
        // Needs strictly more than the minimum; for example, exactly 104857600 free bytes returns
        // false.
        return StatFs(downloadDirectory.path).availableBytes > minFreeBytes
    }

    companion object {
        const val CHANNEL_ID = "dtg"
        const val DATABASE_NAME = "downloads.db"
        /**
         * 100 MiB, that is 100 × 1024 × 1024 = 104857600 bytes.
         */
        const val MIN_FREE_BYTES = 100L * 1024 * 1024
    }
}
