/*
 * Checks the jobs PlayerActivity does around playback: what follows the end of an asset, OSD and
 * error dialogs, PIN results, buffering and error events, track choices and their stats, the login
 * redirect on a lost session, and the reload when a channel's programme ends. Tests start the
 * activity with playing() for a channel or started() for an asset. They then push events into
 * playerViewModel's flows or call its handlers directly, and run the main looper with idle() or
 * idleFor(). Dialogs are read through ShadowDialog.getLatestDialog, so each check sees only the
 * most recent dialog. The companion's episode() builds the ShortVod that most tests play, and
 * PlayerControlsTest uses it as well.
 */
package app.norvator.tv.norvator.player.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.TvApiStandIn
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.now
import app.norvator.tv.norvator.player.core.PlayerEvent
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import com.obteria.kplus.R
import app.norvator.tv.norvator.login.LoginActivity
import data.TvApiSession
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import pin.PinResult
import tracks.MediaTrack

/** The player's jobs beyond playing: binge watch, next assets, OSD, PIN results, player events, tracks, login redirect. */
@RunWith(RobolectricTestRunner::class)
class PlayerJobsTest {

    /**
     * A static class rule, which JUnit needs, so one TvApiStandIn answers the TV API calls of
     * every test here.
     */
    companion object {
        @JvmField @ClassRule
        val standIn = TvApiStandIn()

        /**
         * Builds a 5400-second VOD titled The Long Road with no deals, ratings or credits.
         * seriesId decides whether it belongs to a series, and id picks which asset the TV API is
         * asked about.
         */
        fun episode(seriesId: String?, id: String = "vod1", seriesTitle: String? = null) = ShortVod(id = id, title = "The Long Road", label = null, description = null, images = arrayListOf(),
            overlays = emptyList(), deals = null, ratingCategories = null, credits = null, qualities = null, downloadAvailable = false,
            duration = 5400, age = 0, year = 2020, owner = null, trailer = false, genres = null, seriesId = seriesId, seriesTitle = seriesTitle,
            seriesSeason = null, seriesEpisode = null, sportEvent = false, isPromo = false, isNewlyAdded = false, isNewEpisodes = false,
            isLastChance = false)
    }

    @Before
    fun logIn() = signInToPlayer()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns only once the channel's media URL is known, so callers start from a channel that is
     * already playing.
     */
    private fun playing(channelId: String = "ch1"): PlayerActivity {
        val activity = Robolectric.buildActivity(PlayerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).putExtra(PlayerActivity.EXTRA_CHANNEL_ID, channelId))
            .setup().get()
        waitFor { activity.assetMediaUrl != null }
        return activity
    }

    /**
     * Unlike playing(), it does not wait for a media URL, so tests can watch a refusal or a 401
     * that happens instead.
     */
    private fun started(asset: ShortAsset, playlist: String? = null): PlayerActivity =
        Robolectric.buildActivity(PlayerActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra(PlayerActivity.EXTRA_ASSET, asset).putExtra(PlayerActivity.EXTRA_PLAYLIST, playlist)).setup().get()

    /**
     * Throws if no dialog was shown or if the newest one is not an AlertDialog.
     */
    private fun latestAlert(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun atTheEndOfAnEpisodeTheTvApisNextEpisodeCountsDownThenPlaysFromItsCuePoint() {
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra(PlayerActivity.EXTRA_ASSET, episode("series-7", "ep1", "Roads"))).setup()
        val activity = controller.get()
        waitFor { activity.assetMediaUrl != null }

        // Ended is handed to the view model directly instead of letting the stream run out; for an
        // episode of series-7 it leads to the next-episode countdown.
        activity.playerViewModel.onPlayerEvent(PlayerEvent.Ended, activity)
        val suggestions = activity.suggestionsView
        waitFor { suggestions.visibility == View.VISIBLE }
        assertEquals("sg.ui.player.binge.label", suggestions.findViewById<TextView>(R.id.next_counter).text.toString())
        // While the countdown runs, ep1 is still current and the activity stays open.
        assertEquals("ep1", activity.currentAsset!!.id)
        assertFalse(activity.isFinishing)

        // One second past SUGGESTIONS_COUNTDOWN lets the countdown end and start the next episode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(PlayerActivity.SUGGESTIONS_COUNTDOWN + 1L))
        waitFor { activity.currentAsset?.id == "ep2" }
        assertEquals(View.GONE, suggestions.visibility)
        // ep2 starts at its 30 s cue point, 30 000 ms, instead of zero, and is marked as started
        // by autoplay.
        assertEquals(30_000L, activity.assetMediaUrl!!.initialPosition)
        assertEquals(PlayerStartingPoint.AUTOPLAY, activity.assetMediaUrl!!.startedFrom)
        // The episode of the series playing takes the series' title.
        assertEquals("Roads", (activity.currentAsset as ShortVod).seriesTitle)
        // Left, the auto-played episode's stop marker says so.
        controller.pause().stop()
        waitFor { standIn.server.stopMarker("session-token-1", "ep2") != null }
        assertEquals("true", standIn.server.stopMarker("session-token-1", "ep2").get("autoPlay").asString)
    }

    @Test
    fun atTheEndOfAnAssetTheTvApisNextAssetsAreOfferedAndThePickedOnePlays() {
        // Each call starts a fresh player on mov1 with the playlist "picked" and ends it, so the
        // offer can be tested twice from the same state.
        fun ended(): PlayerActivity {
            val activity = started(episode(null, "mov1"), "picked")
            waitFor { activity.assetMediaUrl != null }
            activity.playerViewModel.onPlayerEvent(PlayerEvent.Ended, activity)
            waitFor { activity.suggestionsView.visibility == View.VISIBLE }
            return activity
        }
        val activity = ended()
        // The offered assets keep the TV API's order: mov2, then mov-old.
        assertEquals(listOf("mov2", "mov-old"), activity.playerViewModel.nextAssetsFlow.value!!.assets.map { it.id })
        // Back closes the offer and nothing plays when the countdown would have ended.
        activity.suggestionsView.findViewById<View>(R.id.back).performClick()
        // With the offer closed, running past the countdown must neither play anything nor close
        // the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(PlayerActivity.SUGGESTIONS_COUNTDOWN + 1L))
        assertEquals(View.GONE, activity.suggestionsView.visibility)
        assertEquals("mov1", activity.currentAsset!!.id)
        assertFalse(activity.isFinishing)

        val again = ended()
        val list = again.suggestionsView.findViewById<RecyclerView>(R.id.suggestion_recycler_view)
        // The list is laid out by hand so that its first row is bound and can be clicked.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 400)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { again.currentAsset?.id == "mov2" }
        // The picked asset keeps the playlist that the ended asset was started with.
        assertEquals("picked", again.playlist)
    }

    @Test
    fun anOsdMessageIsShownAndTheTvApisRefusalClosesThePlayer() {
        val activity = playing()

        // closeActivity = false means that confirming this dialog must leave the player open.
        activity.playerViewModel.osdFlow.tryEmit(OSDData("sg.ui.osd.info", title = "sg.ui.osd.title", closeActivity = false))
        idle()
        val info = latestAlert()
        assertEquals("sg.ui.osd.info", info.findViewById<TextView>(android.R.id.message)!!.text.toString())
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(activity.isFinishing)

        // The TV API refuses the media URL of an asset with no deal on now: its error is told, then the player closes.
        val refused = started(episode(null, "mov-old"))
        // Gives the text "null" until an AlertDialog with a message exists, so it can be polled
        // before any dialog appears.
        fun message() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text.toString()
        // The message is the error key followed by the status and asset id in brackets.
        waitFor { message() == "sg.ui.error.not_entitled (403-mov-old)" }
        val error = latestAlert()
        // The player stays open until the error is confirmed.
        assertFalse(refused.isFinishing)
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(refused.isFinishing)
    }

    @Test
    fun aVerifiedPinStartsThePlaybackItWasAskedForAndAFailedOneKeepsWhatPlays() {
        val activity = playing()

        // Unsuccessful results from both ResultHandler and PinResultHandler must leave ch1 playing
        // and the activity open.
        ResultHandler(activity, episode(null), false).invoke(PinResult.UNSUCCESSFUL)
        PinResultHandler(activity, episode(null), "kids", 60_000L, false, false, PlayerStartingPoint.MANUAL).invoke(PinResult.UNSUCCESSFUL)
        idle()
        assertEquals("ch1", activity.currentAsset!!.id)
        assertFalse(activity.isFinishing)

        // A successful verification starts the asset it was asked for, with the playlist "kids"
        // and the 60 000 ms start position given to the handler.
        PinResultHandler(activity, episode(null), "kids", 60_000L, false, false, PlayerStartingPoint.MANUAL).invoke(PinResult.SUCCESSFUL_VERIFICATION)
        waitFor { activity.currentAsset?.id == "vod1" }
        assertEquals(60_000L, activity.assetMediaUrl!!.initialPosition)
        assertEquals("kids", activity.playlist)
    }

    @Test
    fun playerEventsShowLoadingAndAnErrorIsToldThenClosesThePlayer() {
        val activity = playing()
        val loading = activity.findViewById<View>(R.id.tv_player_loading)

        // Buffering shows the loading view, and Ready hides it again.
        activity.playerViewModel.playerEventFlow.tryEmit(PlayerEvent.Buffering)
        idle()
        assertEquals(View.VISIBLE, loading.visibility)
        activity.playerViewModel.playerEventFlow.tryEmit(PlayerEvent.Ready)
        idle()
        assertEquals(View.GONE, loading.visibility)

        // An error event shows the playback error with its code in brackets, and confirming it
        // closes the player.
        activity.playerViewModel.playerEventFlow.tryEmit(PlayerEvent.Error("ERROR_CODE_IO_BAD_HTTP_STATUS"))
        idle()
        val dialog = latestAlert()
        assertEquals("sg.ui.error.playback (ERROR_CODE_IO_BAD_HTTP_STATUS)", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)

        // The end of a stream with nothing offered next closes the player.
        val ended = playing()
        // A channel has nothing offered next, so Ended closes the activity instead of showing
        // suggestions.
        ended.playerViewModel.onPlayerEvent(PlayerEvent.Ended, ended)
        idle()
        assertTrue(ended.isFinishing)
    }

    @Test
    fun aTrackPickedInThePanelPlaysAndIsReported() {
        val activity = playing()
        val view = activity.trackSelectionView
        val french = MediaTrack("a2", "Français", "fr", MediaTrack.TrackType.AUDIO)
        // The panel gets two audio tracks and one text track before any pick.
        view.setMediaTracks(listOf(MediaTrack("a1", null, "en", MediaTrack.TrackType.AUDIO), french,
            MediaTrack("t1", null, "de", MediaTrack.TrackType.TEXT)))

        // Picking French sets the player's preferred audio language to fr and logs a
        // track_selection event.
        view.onTrackSelected(french, MediaTrack.TrackType.AUDIO)
        idle()
        val parameters = activity.playerController.player!!.trackSelectionParameters
        assertEquals(listOf("fr"), parameters.preferredAudioLanguages)
        assertEquals(french, view.getActiveAudioShortMediaTrack())
        // last takes the newest track_selection event, so events logged earlier cannot be mistaken
        // for this pick.
        val stats = ExApplication.component.statsProvider().events().last { it.name == "track_selection" }
        assertEquals("ch1", stats.params["assetId"])
        assertEquals("fr", stats.params["audio"])
        // With no subtitle chosen yet, the subtitle is reported as an empty string.
        assertEquals("", stats.params["subtitle"])

        // Subtitles off: the text tracks are disabled and reported as such.
        view.onTrackSelected(null, MediaTrack.TrackType.TEXT)
        idle()
        assertTrue(activity.playerController.player!!.trackSelectionParameters.disabledTrackTypes
            .contains(com.google.android.exoplayer2.C.TRACK_TYPE_TEXT))
        assertEquals("sg.ui.action.disabled",
            ExApplication.component.statsProvider().events().last { it.name == "track_selection" }.params["subtitle"])
        assertNull(view.getActiveSubtitleShortMediaTrack())
    }

    @Test
    fun aLostSessionReleasesThePlayerAndOpensTheLoginOfItsApi() {
        // A token the TV API no longer knows, so the media URL request is answered with 401.
        TvApiSession(RuntimeEnvironment.getApplication()).token = "session-token-gone"
        val activity = started(episode(null, "mov1"))

        // The TV API answers the media URL with 401: the player asks for the TV API's login.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertNull(activity.playerController.player)
        assertEquals(TvApiLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // An SAPI authentication request opens LoginActivity for a result with request code 0,
        // rather than the TV API login.
        activity.playerViewModel.authenticationFlow.tryEmit(AuthenticationApi.SAPI)
        idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, started.intent.component!!.className)
        assertEquals(0, started.requestCode)
    }

    @Test
    fun whenTheProgrammeOnTheChannelEndsTheChannelIsLoadedAgain() {
        val activity = playing()
        val first = activity.assetMediaUrl
        // A ch1 programme that began a minute ago and ends at end; the positional arguments follow
        // ShortEpg's constructor.
        fun programme(end: Long) = ShortEpg("p1", "Morning News", null, null, arrayListOf(), emptyList(), null, null, null, now - 60_000, end,
            null, null, null, null, null, "ch1", 0, false, false, false, false, null, null, false, true)

        // A programme already over waits for nothing.
        activity.restartEpgUpdater.restart(programme(now - 1_000))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(first === activity.assetMediaUrl)

        // An end 2 s ahead falls inside the 3 s advanced, so ch1 loads again with a new media URL
        // object.
        activity.restartEpgUpdater.restart(programme(now + 2_000))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitFor { activity.assetMediaUrl !== first }
        assertEquals("ch1", activity.currentAsset!!.id)
    }
}
