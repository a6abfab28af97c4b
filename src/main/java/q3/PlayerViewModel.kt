package q3

import androidx.lifecycle.ViewModel
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import repository.DownloadToGoRepository
import tv.norvator.download_to_go.exoplayer.model.DownloadEntry
import tv.norvator.download_to_go.exoplayer.model.DownloadEvent

/**
 * The offline player's state: the download it plays (from the downloads database and ExoPlayer's download index),
 * the media source over the download cache, and the position saved back to the database.
 */
class PlayerViewModel(private val repository: DownloadToGoRepository) : ViewModel(), Player.Listener {

    private val downloads = MutableStateFlow<DownloadEvent?>(null)

    fun downloadFlow(): StateFlow<DownloadEvent?> = downloads

    fun currentDownload(): DownloadEntry? = downloads.value?.entry

    /** Looks the download up off the main thread; a download the app did not record or ExoPlayer lacks is not played. */
    fun loadDownload(id: String) {
        repository.databaseExecutor.execute {
            val entry = repository.downloadDao().getDownload(id) ?: return@execute
            val download = repository.getDownloadManager().downloadIndex.getDownload(id) ?: return@execute
            if (download.state == Download.STATE_COMPLETED) downloads.value = DownloadEvent(entry, download)
        }
    }

    /** The downloaded media read from the cache; protected media plays with the stored offline licence. */
    fun createMediaSource(download: Download, licenseKey: ByteArray?): MediaSource {
        val request = download.request.copyWithKeySetId(licenseKey)
        if (licenseKey == null) return DownloadHelper.createMediaSource(request, repository.cacheDataSourceFactory())
        val drm = DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, com.google.android.exoplayer2.drm.FrameworkMediaDrm.DEFAULT_PROVIDER)
            .build(HttpMediaDrmCallback(null, DefaultHttpDataSource.Factory()))
        drm.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, licenseKey)
        return DownloadHelper.createMediaSource(request, repository.cacheDataSourceFactory(), drm)
    }

    /** Keeps where playback stopped, to start there next time. */
    fun savePosition(position: Long) {
        val entry = currentDownload() ?: return
        repository.databaseExecutor.execute { repository.downloadDao().updateLastPosition(entry.id, position) }
    }
}
