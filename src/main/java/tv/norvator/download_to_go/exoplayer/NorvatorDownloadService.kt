/*
 * Runs the foreground download service, which takes its DownloadManager from the repository and
 * limits it to one download at a time. Each time the base service asks for the foreground
 * notification, the current downloads' percentages are emitted as a map keyed by request id. A
 * background storage check may then pause downloads and publish a full-storage event. Dependencies
 * are injected in onCreate before super.onCreate runs, and the injected coroutine scope is
 * cancelled in onDestroy.
 */
package tv.norvator.download_to_go.exoplayer

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.PlatformScheduler
import com.google.android.exoplayer2.scheduler.Scheduler
import com.google.android.exoplayer2.util.Util
import common.DownloadProgressEvent
import common.DownloadToGoInjector
import common.FullStorageEvent
import common.NotificationResourcesProvider
import downloads.R
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import repository.DownloadStateListener
import repository.DownloadToGoRepository
import usecase.PauseDownloadUseCase

/**
 * The arguments give notification id 11, the library's default update interval, channel id "dtg"
 * and the channel name resource; the final 0 supplies no channel description resource.
 */
class NorvatorDownloadService : DownloadService(FOREGROUND_NOTIFICATION_ID,
    DownloadService.DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
    "dtg", R.string.download_notification_channel_name, 0) {

    @Inject
    lateinit var downloadToGoRepository: DownloadToGoRepository

    @Inject
    lateinit var notificationResourcesProvider: NotificationResourcesProvider

    @Inject
    lateinit var downloadProgressEvent: DownloadProgressEvent

    @Inject
    lateinit var scope: CoroutineScope

    @Inject
    lateinit var pauseDownloadUseCase: PauseDownloadUseCase

    @Inject
    lateinit var downloadFullStorageEvent: FullStorageEvent

    // Prevents overlapping storage checks
    private var storageCheckLock = true

    /**
     * Each percentage is truncated to Int, so 42.9 becomes 42, and a repeated request id keeps the
     * last value. The emit runs in a launched coroutine, so this method returns before collectors
     * receive the map.
     */
    private fun reportProgress(downloads: List<Download>) {
        val downloadsProgress = HashMap<String, Int>()
        downloads.forEach {
            downloadsProgress[it.request.id] = it.percentDownloaded.toInt()
        }
        scope.launch {
            downloadProgressEvent.emit(downloadsProgress)
        }
        handleStorageState(downloads)
    }

    /**
     * Joins each request's data, decoded as UTF-8, with ", " between entries, so two downloads
     * give "a, b" and an empty list gives "". The separator is added only once the builder holds
     * non-blank text.
     */
    private fun describeDownloads(downloads: List<Download>): String {
        val stringBuilder = StringBuilder()
        downloads.forEach { download ->
            if (stringBuilder.isNotBlank()) {
                stringBuilder.append(", ")
            }

            stringBuilder.append(Util.fromUtf8Bytes(download.request.data))
        }
        return stringBuilder.toString()
    }

    /**
     * Returns null when there are no downloads; otherwise only the first download's request id
     * selects the content intent.
     */
    private fun getContentIntent(context: Context, downloads: List<Download>): PendingIntent? {
        return downloads.firstOrNull()?.let {
            notificationResourcesProvider.createContentIntent(context, it.request.id)
        }
    }

    // Pauses downloads and signals full storage once free space runs out
    private fun handleStorageState(downloads: List<Download>) {
        // While any download is being removed, no storage check is started.
        if (downloads.any { it.state == Download.STATE_REMOVING }) return
        scope.launch(Dispatchers.IO){
            // The flag is false from the moment a check starts pausing until it finishes, so
            // another launched check that reads it in that window skips the pause.
            if (!downloadToGoRepository.hasFreeStorage() && storageCheckLock) {
                storageCheckLock = false
                pauseDownloadUseCase.execute()
                // This reads the states in the list handed to this call, captured before the pause
                // ran; the event is published only when it is not already true.
                val isDownloading = downloads.any { it.state == Download.STATE_STOPPED }
                if (isDownloading && !downloadFullStorageEvent.value) {
                    downloadFullStorageEvent.publish(true)
                }
                storageCheckLock = true
            }
        }
    }

    /**
     * Every call registers another DownloadStateListener on the repository's manager before
     * capping parallel downloads.
     */
    override fun getDownloadManager(): DownloadManager {
        val downloadManager = downloadToGoRepository.getDownloadManager()
        downloadManager.addListener(DownloadStateListener(applicationContext,
            downloadToGoRepository, notificationResourcesProvider))
        downloadManager.maxParallelDownloads = MAX_PARALLEL_DOWNLOADS
        return downloadManager
    }

    /**
     * Progress reporting and the storage check ride on this callback, so they run at the pace at
     * which the base service refreshes the notification.
     */
    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification {
        reportProgress(downloads)

        return downloadToGoRepository.getDownloadNotificationHelper()
            .buildProgressNotification(this,
                notificationResourcesProvider.getSmallIcon(),
                getContentIntent(this, downloads),
                describeDownloads(downloads),
                downloads,
                notMetRequirements)
    }

    /**
     * JOB_ID identifies the job that PlatformScheduler schedules to resume downloads when
     * requirements are met.
     */
    override fun getScheduler(): Scheduler? {
        return PlatformScheduler(this, JOB_ID)
    }

    override fun onCreate() {
        // Injection must come first, because the base onCreate obtains the manager through
        // getDownloadManager, which reads the injected repository.
        DownloadToGoInjector.inject(applicationContext, this)
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the shared scope stops any progress emission or storage check still pending.
        scope.cancel()
    }

    companion object {
        private const val JOB_ID = 11
        private const val FOREGROUND_NOTIFICATION_ID = 11
        private const val MAX_PARALLEL_DOWNLOADS = 1
    }
}
