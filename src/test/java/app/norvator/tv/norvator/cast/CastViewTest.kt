/*
 * Hosts a CastView in a minimal screen and drives it through its CastDeviceController, which plays
 * the remote device and also records what the view sends it. Each test connects and loads a
 * CastAsset. It then idles the main looper so posted UI updates have run before it checks the mini
 * controller, the full controller or the device. JUnit creates a new instance for each test, so
 * every test gets its own activity, view and device. tearDown disconnects the device before
 * walking the screen down to destroyed.
 */
package app.norvator.tv.norvator.cast

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.player.ui.mediatracks.AudioTextTrackSelectionView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obteria.kplus.R
import h.CastViewCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import s2.CastDeviceController
import tracks.MediaTrack
import translation.TranslatableContext

@RunWith(RobolectricTestRunner::class)
class CastViewTest {

    /** A screen hosting the cast view as the app's screens do: set up while the screen is created. */
    class HostActivity : TranslatableContext() {
        /**
         * lateinit because it is assigned in onCreate, so it can only be read after the builder
         * has run create.
         */
        lateinit var castView: CastView

        override fun getPageName() = "cast_test"

        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is applied before super.onCreate and before any view is inflated, so the
            // cast layout resolves its attributes against AppTheme.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            castView = CastView(this)
            setContentView(castView)
            // setup runs after the view is in the content hierarchy, as in the app's screens. The
            // callback ignores everything, because the tests observe the device and the views
            // instead.
            castView.setup(this, object : CastViewCallback {
                override fun onCastButtonClicked(view: View) {}
                override fun onStopMarkerUpdate(asset: CastAsset) {}
            })
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so castView already exists when
     * the next two properties read it. The declaration order of these properties matters.
     */
    private val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
    private val activity = controller.get()
    private val castView = activity.castView
    /**
     * The same controller the view uses: tests call connect, load and setActiveTrackIds on it as
     * the device would, and read position, isPlaying and activeTrackIds to see what the view sent.
     */
    private val device: CastDeviceController = castView.castDeviceController

    @After
    fun tearDown() {
        device.disconnect()
        controller.pause().stop().destroy()
    }

    /**
     * Runs every task already due on the paused main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds a VOD asset where only id, title, label and duration matter to the tests. The label
     * Film is what the mini subtitle later shows.
     */
    private fun vod(id: String, title: String) = CastAsset(
        ShortVod(id = id, title = title, label = "Film", description = null, images = arrayListOf(),
            overlays = emptyList(), deals = null, ratingCategories = null, credits = null, qualities = null, downloadAvailable = false,
            duration = 600, age = 0, year = 2020, owner = null, trailer = false, genres = null, seriesId = null, seriesTitle = null,
            seriesSeason = null, seriesEpisode = null, sportEvent = false, isPromo = false, isNewlyAdded = false, isNewEpisodes = false,
            isLastChance = false),
        null, StreamType.VOD, null
    )

    private fun <T : View> view(id: Int): T = castView.findViewById(id)

    /**
     * Reads the state of the BottomSheetBehavior attached to the sheet's layout params.
     */
    private fun sheetState() = BottomSheetBehavior.from(view<View>(R.id.bottom_sheet)).state

    @Test
    fun miniControllerShowsWhatTheDevicePlaysAndClosesTheSession() {
        // With no session the sheet starts out not visible.
        assertFalse(castView.isBottomSheetVisible())

        device.connect("Living room")
        device.load(vod("vod1", "The Long Road"), arrayListOf(), duration = 600_000)
        idle()

        // A loaded asset shows the mini controller with the sheet collapsed, not expanded.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState())
        assertEquals("The Long Road", view<TextView>(R.id.mini_title).text.toString())
        // The expected subtitle is the label followed by a single space, with nothing after it for
        // this asset.
        assertEquals("Film ", view<TextView>(R.id.mini_subtitle).text.toString())
        assertEquals(View.VISIBLE, view<View>(R.id.play_cast).visibility)

        // Closing from the mini controller is expected both to end the device session and to hide
        // the sheet.
        view<View>(R.id.close_cast).performClick()
        idle()

        assertFalse(device.isConnected())
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheetState())
    }

    @Test
    fun fullControllerExpandsAndPausesTheDevice() {
        device.connect("Living room")
        device.load(vod("vod1", "The Long Road"), arrayListOf(), duration = 600_000)
        idle()

        // Tapping the mini controller expands the sheet to the full controller, whose title
        // mirrors the loaded asset.
        view<View>(R.id.mini_controller).performClick()
        idle()
        assertTrue(castView.isBottomSheetExpanded())
        assertEquals("The Long Road", view<TextView>(R.id.title).text.toString())

        // Play/pause acts on the device itself, which is expected to stop playing.
        view<View>(R.id.play_pause_control).performClick()
        idle()
        assertFalse(device.isPlaying)

        view<View>(R.id.collapse_controller).performClick()
        idle()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState())
    }

    @Test
    fun seekButtonsMoveTheDevicePositionUnlessFastForwardIsRestricted() {
        device.connect("Living room")
        // Starting at 100_000 ms, forward is expected to add 30_000 and backward to take 30_000
        // off: 100_000 becomes 130_000 and then 100_000 again.
        device.load(vod("vod1", "The Long Road"), arrayListOf(), duration = 600_000, startPosition = 100_000)
        idle()

        // There is no idle between the click and the check, so the seek must reach the device
        // synchronously.
        view<View>(R.id.live_seek_forward_button).performClick()
        assertEquals(130_000, device.position)
        view<View>(R.id.restart_seek_backward_button).performClick()
        assertEquals(100_000, device.position)

        // A restricted asset hides the forward button.
        device.load(vod("vod2", "Locked"), arrayListOf(), duration = 600_000, startPosition = 0, ffRestricted = true)
        idle()
        assertEquals(View.GONE, view<View>(R.id.live_seek_forward_button).visibility)
    }

    @Test
    fun tracksOfTheDeviceAreOfferedAndTheChoiceIsSentBack() {
        val english = MediaTrack("1", "English", "en", MediaTrack.TrackType.AUDIO)
        val german = MediaTrack("2", "Deutsch", "de", MediaTrack.TrackType.AUDIO)
        device.connect("Living room")
        // The two audio tracks have ids "1" and "2". The active id 1 is expected to select the
        // English track as the active audio.
        device.load(vod("vod1", "The Long Road"), arrayListOf(), duration = 600_000, tracks = arrayListOf(english, german))
        device.setActiveTrackIds(longArrayOf(1))
        idle()

        // With tracks available, the subtitles button that opens the selection is shown.
        assertEquals(View.VISIBLE, view<View>(R.id.subtitles_button).visibility)
        val selection = view<AudioTextTrackSelectionView>(R.id.track_selection)
        assertEquals("English", selection.getActiveAudioShortMediaTrack()?.name)

        // Choosing German is expected to send back its id as the only active track, so the active
        // ids go from 1 to 2.
        selection.onTrackSelected(german, MediaTrack.TrackType.AUDIO)
        idle()
        assertEquals(listOf(2L), device.activeTrackIds?.toList())
    }
}
