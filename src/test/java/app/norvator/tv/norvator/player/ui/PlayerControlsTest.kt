/*
 * Drives PlayerActivity under Robolectric the way a viewer would and checks what its controls do.
 * Each test builds the activity from an Intent that names a channel id or an asset. It then waits
 * with waitFor until assetMediaUrl is set, feeds touch events or clicks, and advances the main
 * looper's clock so posted and delayed work runs. The TvApiStandIn class rule serves the TV API
 * for every test, and signInToPlayer runs before each one so the token and broadcast state always
 * start the same. The two sheet tests share liveTvRows, and answerPin handles the PIN screen that
 * a protected channel pick opens.
 */
package app.norvator.tv.norvator.player.ui

import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.norvator.tv.norvator.TvApiStandIn
import app.norvator.tv.norvator.common.ui.seekbar.CustomSeekBar
import channels.ProgramListItemView
import mg.seekBarTextFormat
import com.obteria.kplus.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.norvator.norvator_components.FontImageView

/** The player's controls as the viewer uses them: tap to show, play/pause, seek, languages, the live TV sheet. */
@RunWith(RobolectricTestRunner::class)
class PlayerControlsTest {

    companion object {
        @JvmField @ClassRule
        val standIn = TvApiStandIn()
    }

    /**
     * Runs before each test, so a token, redirect flag or broadcast left by an earlier test cannot
     * leak into the next.
     */
    @Before
    fun logIn() = signInToPlayer()

    /**
     * Runs the tasks already due on the main looper without moving its clock, so delayed tasks
     * stay queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A down and an up at the same point, 50 ms apart and sharing one downTime, which the view
     * takes as a single tap.
     */
    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100f, 100f, 0))
    }

    @Test
    fun theControlsShowOnATapAndDriveThePlayer() {
        // setup() takes the activity through create, start, resume and visible, so the controls
        // exist before the player's URL arrives.
        val controller = Robolectric.buildActivity(PlayerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).putExtra(PlayerActivity.EXTRA_CHANNEL_ID, "ch1")).setup()
        val activity = controller.get()
        waitFor { activity.assetMediaUrl != null }
        val controls = activity.controls
        val container = controls.findViewById<View>(R.id.controls_container)
        // The title is the programme on air on ch1, not the channel's name.
        assertEquals("Headlines Around the Clock", controls.findViewById<TextView>(R.id.title).text.toString())
        // Hidden until the viewer taps; a tap shows them and they hide again after a while.
        assertFalse(container.visibility == View.VISIBLE)
        tap(controls)
        // Half a second of looper time lets the posted show run before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.VISIBLE, container.visibility)
        // Six more seconds with no input let the controls' hide delay fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(View.GONE, container.visibility)

        // On a live channel that can restart, play/pause restarts the programme; once restarted it pauses and plays.
        val playPause = controls.findViewById<FontImageView>(R.id.play_pause_icon)!!
        // On this live channel the first click asks for a restart, so the wait is for a new media
        // URL flagged isRestart and a built player.
        playPause.performClick()
        waitFor { activity.assetMediaUrl!!.isRestart && activity.playerController.player != null }
        assertTrue(controls.findViewById<View>(R.id.live_icon)!!.isEnabled)
        playPause.performClick()
        assertFalse(activity.playerController.player!!.playWhenReady)
        // The paused state is checked through the icon's code as well as through playWhenReady.
        assertEquals("e94d", playPause.iconCode)
        playPause.performClick()
        assertTrue(activity.playerController.player!!.playWhenReady)

        // The languages icon opens the track panel.
        controls.findViewById<View>(R.id.track_selection_image_view).performClick()
        assertEquals(View.VISIBLE, activity.trackSelectionView.visibility)

        // The live TV sheet lists the bouquet; a channel picked there plays, a pin-protected one after its PIN.
        val pager = controls.findViewById<ViewPager2>(R.id.livetv_collection_view_pager)
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0, and the first page
        // exists only once that list has bound position 0.
        waitFor { (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0) != null }
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView as ProgramListItemView
        // Robolectric runs no real layout pass, so the page is measured and laid out by hand at
        // 1000×1000 before its rows are read and clicked.
        page.measure(0, 0)
        page.layout(0, 0, 1000, 1000)
        // Each row is a TextView that starts with its channel's name; first throws if Radio
        // Classic is not listed.
        val radio = (0 until page.childCount).map { page.getChildAt(it) as TextView }.first { it.text.startsWith("Radio Classic") }
        radio.performClick()
        // Radio Classic is PIN-protected, so the pick opens the PIN screen; answerPin enters 1234
        // and hands the result back to the stopped player.
        controller.answerPin("1234")
        waitFor { activity.currentAsset?.id == "ch3" }
        assertEquals("Radio Classic", controls.findViewById<TextView>(R.id.title).text.toString())
    }

    /** The rows of the live TV sheet's page, with whether each is marked (bold), once it has found its page again. */
    private fun liveTvRows(extra: Intent.() -> Intent): List<Pair<String, Boolean>> {
        val activity = Robolectric.buildActivity(PlayerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).extra()).setup().get()
        val pager = activity.controls.findViewById<ViewPager2>(R.id.livetv_collection_view_pager)
        // Returns an empty list until the first page is bound, so rows() can be polled; each call
        // lays the page out again before reading its TextViews.
        fun rows() = ((pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)?.itemView as? ProgramListItemView)
            ?.apply { measure(0, 0); layout(0, 0, 1000, 1000) }?.let { page -> (0 until page.childCount).map { page.getChildAt(it) as TextView } }.orEmpty()
        waitFor { activity.assetMediaUrl != null && rows().isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the sheet looks for its page again after a delay
        // A row counts as marked only when its typeface is bold; a null typeface counts as
        // unmarked.
        return rows().map { it.text.toString() to (it.typeface?.style == Typeface.BOLD) }
    }

    @Test
    fun theLiveTvSheetListsTheChannelsWithAnInternetStreamAndMarksThePlayingOneAlone() {
        // The channel plays with its programme on air; the DVB-only channel (Sport 1) isn't listed.
        assertEquals(listOf("News 24 · Headlines Around the Clock" to true, "Radio Classic" to false),
            liveTvRows { putExtra(PlayerActivity.EXTRA_CHANNEL_ID, "ch1") })
    }

    @Test
    fun whileNoChannelPlaysTheLiveTvSheetMarksNone() {
        // An episode started as an asset leaves no channel playing, so neither row may be bold.
        assertEquals(listOf(false, false), liveTvRows { putExtra(PlayerActivity.EXTRA_ASSET, PlayerJobsTest.episode(null)) }.map { it.second })
    }

    @Test
    fun scrubbingTheSeekBarSeeksWhereItIsLetGo() {
        val activity = Robolectric.buildActivity(PlayerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).putExtra(PlayerActivity.EXTRA_ASSET, PlayerJobsTest.episode(null)))
            .setup().get()
        waitFor { activity.assetMediaUrl != null }
        val seekBar = activity.findViewById<CustomSeekBar>(R.id.exo_progress)!!
        // The max is the episode's 5400 s duration in milliseconds.
        assertEquals(5_400_000, seekBar.max)
        // Exact 1000×32 specs give the bar a known width, so a touch's x maps to progress; x = 500
        // lands near the middle, shifted by any padding.
        seekBar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(32, View.MeasureSpec.EXACTLY))
        seekBar.layout(0, 0, 1000, 32)

        val time = SystemClock.uptimeMillis()
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 16f, 0))
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 500f, 16f, 0))
        // The remaining time is read after the move and before the up, so it shows what the scrub
        // displayed while the finger was still down.
        val duration = activity.findViewById<TextView>(R.id.duration)!!.text.toString()
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 500f, 16f, 0))
        idle()

        assertTrue(seekBar.progress > 0)
        // The remaining time followed the scrub; the player went where it was let go.
        assertEquals("-" + (5_400_000L - seekBar.progress).seekBarTextFormat(), duration)
        // The player's position must equal the bar's progress exactly, so the seek uses the point
        // where the finger lifted.
        assertEquals(seekBar.progress.toLong(), activity.playerController.player!!.currentPosition)
    }
}
