/*
 * Robolectric tests of the download-to-go flow. Each test serves a 48 KiB file over local HTTP,
 * reports a validated internet network and free storage, then creates NorvatorDownloadService and
 * uses its repository. download inserts a request row, asks the ExoPlayer download manager for the
 * file and waits until the finished download is recorded. Tests then check the record, offline
 * playback through PlayerViewModel and the cache, and licence expiry. Database work goes through
 * the repository's database executor; the static manager map in DownloadService is cleared before
 * and after each test.
 */
package tv.norvator.download_to_go.database

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import app.norvator.tv.norvator.model.tvapi.AssetType
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import model.DownloadEntity
import model.DownloadRequestEntity
import model.DownloadedAsset
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.Shadows.shadowOf
import q3.PlayerViewModel
import repository.DownloadToGoRepository
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import tv.norvator.download_to_go.exoplayer.model.DownloadUtils

@RunWith(RobolectricTestRunner::class)
class DownloadsDatabaseTest {

    private lateinit var server: HttpServer
    /**
     * Byte i holds i.toByte(), a pattern repeating every 256 bytes, so a read at a wrong offset
     * shows up.
     */
    private val media = ByteArray(48 * 1024) { it.toByte() }

    @Before
    fun serveMedia() {
        // Port 0 lets the system pick a free port; urls are built later from server.address.port.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/movie.mp4") { exchange ->
            exchange.sendResponseHeaders(200, media.size.toLong())
            exchange.responseBody.use { it.write(media) }
        }
        server.start()
        // The device is on a network with internet access (what the download manager waits for).
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // ... and has room for downloads (1 GB free where they are kept).
        val app = RuntimeEnvironment.getApplication()
        // Registered for the downloads folder under external files, or under internal files when
        // there is no external storage.
        ShadowStatFs.registerStats(java.io.File(app.getExternalFilesDir(null) ?: app.filesDir, "downloads"), 262_144, 262_144, 262_144)
        forgetDownloadManagers()
    }

    /** ExoPlayer keeps each download service's manager in a static map: each test's service gets its own. */
    private fun forgetDownloadManagers() =
        DownloadService::class.java.getDeclaredField("downloadManagerHelpers").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }

    private var service: ServiceController<NorvatorDownloadService>? = null

    @After
    fun stop() {
        service?.destroy()
        forgetDownloadManagers()
        server.stop(0)
    }

    private val asset = DownloadedAsset("vod1", "The Long Road", AssetType.VOD, null, null, null,
        listOf("A. Actor"), listOf("Drama", "Road"), null, 5_400_000)

    /**
     * Runs the work on the repository's database executor and blocks until it finishes, returning
     * its result; a failure comes back wrapped by Future.get.
     */
    private fun <T> db(repository: DownloadToGoRepository, work: () -> T): T = repository.databaseExecutor.submit(work).get()

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 10 s, idling the main looper on each pass so posted callbacks run, then
        // checks once more so a timeout fails with "timed out".
        val until = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", condition())
    }

    /** The download service fetches a requested asset; the finished download is recorded and the request closed. */
    private fun download(): DownloadToGoRepository {
        service = Robolectric.buildService(NorvatorDownloadService::class.java).create()
        val repository = service!!.get().downloadToGoRepository
        val key = byteArrayOf(7, 7, 7)
        // The request row carries the asset, key {7, 7, 7} and a licence duration of 86,400 s; the
        // recorded download takes these over and the row is deleted.
        db(repository) { repository.downloadDao().insertRequest(DownloadRequestEntity("dl1", asset, key, 86_400, System.currentTimeMillis())) }

        repository.getDownloadManager().addDownload(DownloadRequest.Builder("dl1", Uri.parse("http://127.0.0.1:${server.address.port}/movie.mp4"))
            .setData("The Long Road".toByteArray()).build())
        // Completion is seen only through the download row appearing, within waitFor's 10 s.
        waitFor { db(repository) { repository.downloadDao().getDownload("dl1") } != null }
        return repository
    }

    @Test
    fun aFinishedDownloadIsRecordedWithItsAssetAndLicence() {
        val repository = download()

        val recorded = db(repository) { repository.downloadDao().getDownload("dl1") }!!
        assertEquals(asset, recorded.asset)
        assertArrayEquals(byteArrayOf(7, 7, 7), recorded.licenseKey)
        assertEquals(86_400L, recorded.licenseDurationSec)
        // No position yet, since nothing has been played.
        assertNull(recorded.lastPosition)
        assertNull(db(repository) { repository.downloadDao().getRequest("dl1") })
        assertEquals(Download.STATE_COMPLETED, repository.getDownloadManager().downloadIndex.getDownload("dl1")!!.state)
    }

    @Test
    fun theOfflinePlayerLoadsARecordedDownloadFromTheCacheAndKeepsItsPosition() {
        val repository = download()
        val viewModel = PlayerViewModel(repository)

        viewModel.loadDownload("dl1")
        waitFor { viewModel.downloadFlow().value != null }
        val event = viewModel.downloadFlow().value!!
        assertEquals("The Long Road", event.entry.asset.title)
        assertFalse(DownloadUtils.isLicenseExpired(event.entry))

        // Clear media (no key) plays from the cache alone.
        val source = viewModel.createMediaSource(event.download, null)
        // The media item keeps the original http url; the bytes are then read through the
        // repository's cache data source.
        assertEquals("http://127.0.0.1:${server.address.port}/movie.mp4", source.mediaItem.localConfiguration!!.uri.toString())
        val cached = repository.cacheDataSourceFactory().createDataSource()
        cached.open(com.google.android.exoplayer2.upstream.DataSpec(source.mediaItem.localConfiguration!!.uri))
        val read = ByteArray(media.size)
        var total = 0
        // read may return fewer bytes than asked, so the loop goes on until all 48 KiB are in or a
        // negative value marks the end of input.
        while (total < media.size) {
            val n = cached.read(read, total, media.size - total)
            if (n < 0) break
            total += n
        }
        cached.close()
        assertArrayEquals(media, read)

        viewModel.savePosition(60_000)
        // The position is written asynchronously, so the test waits for the row to show 60,000 ms.
        waitFor { db(repository) { repository.downloadDao().getDownload("dl1") }!!.lastPosition == 60_000L }

        // A download not recorded is not played.
        val other = PlayerViewModel(repository)
        other.loadDownload("unknown")
        // An empty task on the database executor is waited on before checking that the flow stays
        // null.
        db(repository) { }
        assertNull(other.downloadFlow().value)
    }

    @Test
    fun anOfflineLicencePlaysOnlyWithinItsDuration() {
        val now = System.currentTimeMillis()
        // With one day of licence, 86,400 s: a time one hour back is still valid, two days back
        // has expired, zero duration with a key counts as expired, and media without a key never
        // expires, even two days back with zero duration.
        val valid = DownloadEntity("a", asset, null, byteArrayOf(1), now - 3_600_000, 86_400)
        val expired = DownloadEntity("b", asset, null, byteArrayOf(1), now - 2 * 86_400_000L, 86_400)
        val noDuration = DownloadEntity("c", asset, null, byteArrayOf(1), now, 0)
        val clear = DownloadEntity("d", asset, null, null, now - 2 * 86_400_000L, 0)

        assertFalse(DownloadUtils.isLicenseExpired(valid))
        assertTrue(DownloadUtils.isLicenseExpired(expired))
        assertTrue(DownloadUtils.isLicenseExpired(noDuration))
        assertFalse(DownloadUtils.isLicenseExpired(clear))
    }
}
