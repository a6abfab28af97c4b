/*
 * Tests PlayerActivity against TvApiStandIn's server. A channel id or an asset in the intent makes
 * the activity fetch a media URL and build the player in playerController. The tests then push
 * values into playerViewModel's flows for blackout, overlays, fingerprint and media URL, and call
 * idle so that the collectors run. PIN-protected channels start ParentalPinActivity for a result
 * first. A stop and restart followed by resume counts as a return from the background and shows a
 * dialog that ends the session. Leaving a VOD saves a stop marker on the server; leaving a channel
 * saves none.
 */
package app.norvator.tv.norvator.player.ui

import android.content.Intent
import android.os.Looper
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.norvator.tv.norvator.TvApiStandIn
import app.norvator.tv.norvator.parentalcontrol.ParentalPinActivity
import app.norvator.tv.norvator.model.fingerprint.FingerprintOverlayModel
import androidx.appcompat.app.AlertDialog
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.BlackoutInterval
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.now
import com.google.gson.Gson
import com.obteria.kplus.R
import com.obteria.kplus.activity.ActivitySplash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    companion object {
        @JvmField @ClassRule
        val standIn = TvApiStandIn()
        /**
         * The server's url() is the base that the expected stream addresses are built from.
         */
        private val tvApi get() = standIn.server
    }

    @Before
    fun logIn() = signInToPlayer()

    /**
     * The intent carries only the channel id, so the activity itself fetches the asset and its
     * media URL.
     */
    private fun player(channelId: String) = Robolectric.buildActivity(PlayerActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).putExtra(PlayerActivity.EXTRA_CHANNEL_ID, channelId)).setup()

    private fun start(channelId: String): PlayerActivity = player(channelId).get()

    /**
     * The player is created only after the media URL arrives, so callers get an activity that
     * already has one.
     */
    private fun playing(): PlayerActivity = start("ch1").also { activity -> waitFor { activity.playerController.player != null } }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aChannelFromTheIntentPlaysItsMediaUrlFromTheTvApi() {
        val activity = playing()

        val item = activity.playerController.player!!.currentMediaItem!!
        // A channel with id ch1 maps to streams/ch1.m3u8 on the server, and its media type is
        // reported as hls.
        assertEquals(tvApi.url() + "streams/ch1.m3u8", item.localConfiguration!!.uri.toString())
        assertEquals("ch1", activity.currentAsset!!.id)
        assertEquals("hls", activity.assetMediaUrl!!.mediaUrl.mediaType)
        // The view is bound to the same player instance that the controller owns.
        assertEquals(activity.playerController.player, activity.playerView.player)
        // The loading sign stays only while the player buffers the stream.
        assertEquals(activity.playerController.player!!.playbackState == com.google.android.exoplayer2.Player.STATE_BUFFERING,
            activity.findViewById<View>(R.id.tv_player_loading).visibility == View.VISIBLE)
    }

    @Test
    fun aPinProtectedChannelPlaysOnlyAfterTheRightPin() {
        // With a wrong PIN the activity finishes and never builds a player.
        val refused = player("ch3")
        refused.answerPin("9999")
        assertTrue(refused.get().isFinishing)
        assertNull(refused.get().playerController.player)

        val verified = player("ch3")
        verified.answerPin("1234")
        // A DASH stream without DRM plays as clear content, and coming back from the PIN screen goes on playing.
        waitFor { verified.get().playerController.player != null }
        assertEquals(tvApi.url() + "streams/ch3.mpd", verified.get().playerController.player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun afterAPinScreenThatClosedByItselfTheNextReturnFromTheBackgroundEndsTheSession() {
        val verified = player("ch3")
        verified.answerPin("1234")
        waitFor { verified.get().playerController.player != null }
        // The first player is torn down fully, so the second one starts with a PIN screen of its
        // own.
        verified.pause().stop().destroy()
        val controller = player("ch3")
        val pin = shadowOf(controller.get()).nextStartedActivityForResult
        controller.pause()
        val screen = Robolectric.buildActivity(ParentalPinActivity::class.java, pin.intent).setup().get()
        // This PIN screen finishes by itself, without any entry, because the session was already
        // verified.
        assertTrue(screen.isFinishing)
        // The PIN screen's own result and intent are passed back, just as the framework would
        // deliver them.
        shadowOf(controller.get()).receiveResult(pin.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        controller.resume()
        waitFor { controller.get().playerController.player != null }
        assertNull(ShadowDialog.getLatestDialog())

        // A stop followed by restart, start and resume is what the activity treats as coming back
        // from the background.
        controller.pause().stop().restart().start().resume()
        idle()
        assertNotNull(ShadowDialog.getLatestDialog() as AlertDialog?)
    }

    @Test
    fun aChannelWithoutAStreamOrUnknownClosesThePlayer() {
        // ch2 has no stream and ch9 is unknown; both must close the player rather than build one.
        val noStream = start("ch2")
        waitFor { noStream.isFinishing }
        val unknown = start("ch9")
        waitFor { unknown.isFinishing }
        assertEquals(null, unknown.playerController.player)
    }

    @Test
    fun aBlackoutCoversAndStopsPlaybackWhileItLasts() {
        val activity = playing()
        val blackout = activity.findViewById<View>(R.id.tv_player_blackout)

        // The interval runs from one second ago to one minute ahead, so now falls inside it.
        activity.playerViewModel.blackoutFlow.value = BlackoutInterval(now - 1_000, now + 60_000)
        idle()
        assertTrue(activity.isBlackedOut)
        // The blackout stops playback, leaving the player idle, while the cover is shown.
        assertEquals(com.google.android.exoplayer2.Player.STATE_IDLE, activity.playerController.player!!.playbackState)

        // A null interval leaves the blackout applied.
        activity.playerViewModel.blackoutFlow.value = null
        idle()
        assertEquals(View.VISIBLE, blackout.visibility)

        // An interval that ended a second ago lifts the blackout, and playback restarts with a
        // media item.
        activity.playerViewModel.blackoutFlow.value = BlackoutInterval(now - 60_000, now - 1_000)
        idle()
        assertFalse(activity.isBlackedOut)
        waitFor { activity.playerController.player?.currentMediaItem != null }
    }

    @Test
    fun overlaysAreOnlyHiddenByTheFlag() {
        val activity = playing()
        val overlays = activity.findViewById<View>(R.id.tv_player_overlays)
        assertEquals(View.VISIBLE, overlays.visibility)
        // Only a true value acts: once the overlays are hidden, false does not show them again.
        activity.playerViewModel.hideOverlaysFlow.value = true
        idle()
        assertEquals(View.GONE, overlays.visibility)
        activity.playerViewModel.hideOverlaysFlow.value = false
        idle()
        assertEquals(View.GONE, overlays.visibility)
    }

    @Test
    fun theFingerprintShowsAtItsPlaceForItsTimeAndNullTakesItAway() {
        val activity = playing()
        val fingerprint = activity.findViewById<TextView>(R.id.tv_player_fingerprint)

        // Position 9 places the text at the bottom end, and position 1 places it at the top start.
        // The 5_000 is the time it stays shown, in milliseconds.
        activity.playerViewModel.fingerprintFlow.value = FingerprintOverlayModel("ch1", 9, Color.BLACK, Color.WHITE, 5_000, "subscriber-42")
        idle()
        assertEquals(View.VISIBLE, fingerprint.visibility)
        assertEquals("subscriber-42", fingerprint.text.toString())
        assertEquals(Gravity.BOTTOM or Gravity.END, (fingerprint.layoutParams as FrameLayout.LayoutParams).gravity)
        // Advancing the clock by the 5 s duration hides the fingerprint by itself.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        assertEquals(View.GONE, fingerprint.visibility)

        activity.playerViewModel.fingerprintFlow.value = FingerprintOverlayModel("ch1", 1, Color.BLACK, Color.WHITE, 5_000, "subscriber-42")
        idle()
        assertEquals(Gravity.TOP or Gravity.START, (fingerprint.layoutParams as FrameLayout.LayoutParams).gravity)
        // A null value removes a fingerprint that is still showing, without waiting for its time
        // to end.
        activity.playerViewModel.fingerprintFlow.value = null
        idle()
        assertEquals(View.GONE, fingerprint.visibility)
    }

    @Test
    fun comingBackFromTheBackgroundEndsTheSessionAndExitsToTheSplash() {
        val controller = player("ch1")
        val activity = controller.get()
        waitFor { activity.playerController.player != null }

        controller.pause().stop().restart().start().resume()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertNotNull(dialog)
        assertFalse(activity.isFinishing)
        // The dialog alone does not close the player; only its positive button finishes it and
        // opens ActivitySplash.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertTrue(activity.isFinishing)
        assertEquals(ActivitySplash::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun leavingAVodSavesWhereItStoppedButAChannelSavesNothing() {
        // The ShortVod has only its id and duration set to meaningful values; the marker is keyed
        // by that id.
        val vod = ShortVod(id = "vod1", title = "The Long Road", label = null, description = null, images = arrayListOf(), overlays = emptyList(),
            deals = null, ratingCategories = null, credits = null, qualities = null, downloadAvailable = false, duration = 5400, age = 0, year = 2020,
            owner = null, trailer = false, genres = null, seriesId = null, seriesTitle = null, seriesSeason = null, seriesEpisode = null,
            sportEvent = false, isPromo = false, isNewlyAdded = false, isNewEpisodes = false, isLastChance = false)
        val controller = Robolectric.buildActivity(PlayerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).putExtra(PlayerActivity.EXTRA_ASSET, vod)
                .putExtra(PlayerActivity.EXTRA_PLAYLIST, "continue-watching")
                .putExtra(PlayerActivity.EXTRA_STARTING_POINT, PlayerStartingPoint.AUTOPLAY)).setup()
        val activity = controller.get()
        waitFor { activity.playerController.player != null }
        assertEquals(tvApi.url() + "streams/vod1.mp4", activity.playerController.player!!.currentMediaItem!!.localConfiguration!!.uri.toString())

        // Pausing and stopping triggers the save, which reaches the server later, so the test
        // waits for the marker.
        controller.pause().stop()
        waitFor { tvApi.stopMarker("session-token-1", "vod1") != null }
        val marker = tvApi.stopMarker("session-token-1", "vod1")
        // The expected saved position is 0, and the VOD is not marked as finished.
        assertEquals(0L, marker.get("position").asLong)
        assertFalse(marker.get("finished").asBoolean)
        assertEquals("continue-watching", marker.get("playlist").asString)
        // Saved as a manual start whatever the start was; the auto-play flag tells it.
        assertEquals("MANUAL", marker.get("startingPoint").asString)
        assertEquals("true", marker.get("autoPlay").asString)

        val channel = Robolectric.buildActivity(PlayerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).putExtra(PlayerActivity.EXTRA_CHANNEL_ID, "ch1")).setup()
        waitFor { channel.get().playerController.player != null }
        channel.pause().stop()
        idle()
        // For a channel, saveStopMarker returns null and the server holds no marker for it.
        assertNull(activity.playerViewModel.saveStopMarker(channel.get(), null))
        assertNull(tvApi.stopMarker("session-token-1", "ch1"))
    }

    @Test
    fun anExternalMediaUrlIsHandedOffAndThePlayerCloses() {
        val activity = playing()
        // A media type of "external" means the URL is not played by this player.
        val external = Gson().fromJson("""{"url":"extapp://play/ch1","mediaType":"external"}""", MediaUrl::class.java)

        // The new value replaces the media URL for the current asset; the other fields hold fixed
        // values.
        activity.playerViewModel.mediaUrlFlow.value =
            AssetMediaUrl(external, activity.currentAsset!!, false, null, false, null, PlayerStartingPoint.MANUAL)
        idle()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("extapp://play/ch1", started.dataString)
        // The URL is opened through an ACTION_VIEW intent, the activity marks the playback as
        // external, and then it finishes.
        assertTrue(activity.isExternalPlayback)
        assertTrue(activity.isFinishing)
    }
}
