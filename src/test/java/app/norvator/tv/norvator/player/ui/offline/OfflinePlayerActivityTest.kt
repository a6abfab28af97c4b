package app.norvator.tv.norvator.player.ui.offline

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AssetType
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.sun.net.httpserver.HttpServer
import common.NotificationResourcesProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import model.DownloadRequestEntity
import model.DownloadedAsset
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import repository.DownloadToGoRepository
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService

@RunWith(RobolectricTestRunner::class)
class OfflinePlayerActivityTest {

    private lateinit var server: HttpServer
    private var service: ServiceController<NorvatorDownloadService>? = null

    /** Four seconds of a quiet 440 Hz tone: 8 kHz mono 16-bit PCM in a WAV file. */
    private val media: ByteArray = run {
        val samples = ByteBuffer.allocate(8_000 * 4 * 2).order(ByteOrder.LITTLE_ENDIAN)
        repeat(8_000 * 4) { samples.putShort((Math.sin(it * 2 * Math.PI * 440 / 8_000) * 2_000).toInt().toShort()) }
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + samples.capacity()).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(8_000).putInt(16_000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples.capacity())
        ByteArrayOutputStream().apply { write(header.array()); write(samples.array()) }.toByteArray()
    }

    private val asset = DownloadedAsset("vod1", "The Long Road", AssetType.VOD, null, null, null,
        listOf("A. Actor"), listOf("Drama", "Road"), null, 4_000)

    @Before
    fun serveMedia() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/tone.wav") { exchange ->
            exchange.sendResponseHeaders(200, media.size.toLong())
            exchange.responseBody.use { it.write(media) }
        }
        server.start()
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        ShadowStatFs.registerStats(File(app.getExternalFilesDir(null) ?: app.filesDir, "downloads"), 262_144, 262_144, 262_144)
        forgetDownloadManagers()
    }

    @After
    fun stop() {
        service?.destroy()
        forgetDownloadManagers()
        server.stop(0)
    }

    /** ExoPlayer keeps each download service's manager in a static map: each test's service gets its own. */
    private fun forgetDownloadManagers() =
        DownloadService::class.java.getDeclaredField("downloadManagerHelpers").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }

    private fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", condition())
    }

    private fun <T> db(repository: DownloadToGoRepository, work: () -> T): T = repository.databaseExecutor.submit(work).get()

    /** The download service fetches the asset as the app requested it (with its licence), and records it. */
    private fun download(keySet: ByteArray?, requestedAt: Long): DownloadToGoRepository {
        service = Robolectric.buildService(NorvatorDownloadService::class.java).create()
        val repository = ExApplication.component.downloadToGoRepository()
        db(repository) { repository.downloadDao().insertRequest(DownloadRequestEntity("dl1", asset, keySet, 86_400, requestedAt)) }
        repository.getDownloadManager().addDownload(DownloadRequest.Builder("dl1", Uri.parse(url())).build())
        waitFor { db(repository) { repository.downloadDao().getDownload("dl1") } != null }
        return repository
    }

    private fun url() = "http://127.0.0.1:${server.address.port}/tone.wav"

    /** The player opens as the download notification opens it. */
    private fun start(): OfflinePlayerActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = shadowOf(NotificationResourcesProvider(app).createContentIntent(app, "dl1")).savedIntent
        assertEquals(OfflinePlayerActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(OfflinePlayerActivity::class.java, intent).setup().get()
    }

    @Test
    fun aDownloadPlaysFromTheCacheFromWhereItStoppedAndKeepsThePositionOnClose() {
        val repository = download(null, System.currentTimeMillis())
        db(repository) { repository.downloadDao().updateLastPosition("dl1", 1_000) }

        val activity = start()
        waitFor { activity.player.currentMediaItem != null }
        assertEquals(url(), activity.player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(activity.player.playWhenReady)
        val play = ExApplication.component.statsProvider().events().last { it.name == "player" }.params
        assertEquals("play", play["action"])
        assertEquals("vod1", play["asset_id"])
        assertEquals("Drama, Road", play["genres"])

        // The tone plays on from where it stopped; closing keeps where playback stands and ends the screen.
        waitFor { activity.player.currentPosition > 1_000 }
        activity.setPlayWhenReady(false)
        val position = activity.player.contentPosition
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        waitFor { db(repository) { repository.downloadDao().getDownload("dl1") }!!.lastPosition == position }
    }

    @Test
    fun aDownloadWhoseLicenceExpiredIsNotPlayed() {
        download(byteArrayOf(7, 7, 7), System.currentTimeMillis() - 2 * 86_400_000L)

        val activity = start()
        waitFor { ShadowDialog.getLatestDialog() != null }

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("DRM license has expired", dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        assertNull(activity.player.currentMediaItem)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
