/*
 * Inflates the programme card layout into a plain activity and tests the ProgramView inside it and
 * the AspectRatioCardLayout around it. Programmes are placed relative to the wall clock when they
 * are built. ProgramView is expected to call its finish listener on the main looper once the end
 * passes. The tests move the looper's virtual clock with idleFor and collect the finished ids to
 * check when the listener fires and how often.
 */
package app.norvator.tv.norvator.common.ui.tv

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import app.norvator.tv.norvator.common.ui.tvapi.AspectRatioCardLayout
import app.norvator.tv.norvator.ds.models.listeners.ProgramFinishListener
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import com.obteria.kplus.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The programme card layout: its aspect-ratio frames and the airing programme's progress. */
@RunWith(RobolectricTestRunner::class)
class ProgramViewTest {
    /**
     * setup() already set a content view; this replaces it with the card layout, so findViewById
     * reaches program_view, program_card and progressProgram.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply {
        setContentView(R.layout.tvpin_program_card)
    }
    private val finished = ArrayList<String>()

    /**
     * Builds a live programme that started startMinutesAgo minutes before now and ends
     * endsInMinutes minutes after now. Negative values put the start in the future or the end in
     * the past: (30, 30) is an hour centred on now, and (-10, 40) starts in ten minutes.
     */
    private fun program(id: String, startMinutesAgo: Long, endsInMinutes: Long): ShortEpg {
        val now = System.currentTimeMillis()
        return ShortEpg(
            id = id, title = id, label = null, description = null, images = ArrayList(), overlays = emptyList(), deals = null,
            seriesSeason = null, seriesEpisode = null, startTime = now - startMinutesAgo * 60_000, endTime = now + endsInMinutes * 60_000,
            genres = null, formats = null, ratingCategories = null, credits = null, qualities = null, channelId = "ch1", age = 0,
            downloadAvailable = false, isRestartAvailable = false, isReplayAvailable = false, isNpvrAvailable = false,
            seriesId = null, seriesTitle = null, isHighlighted = false, isLive = true,
        )
    }

    /**
     * The listener is attached before setProgram, so a programme that is already over is still
     * caught when it is reported at once.
     */
    private fun programView() = activity.findViewById<ProgramView>(R.id.program_view).apply {
        setProgramFinishListener(object : ProgramFinishListener {
            override fun onProgramFinished(programId: String) {
                finished.add(programId)
            }
        })
    }

    @Test
    fun anAiringProgrammeShowsItsProgressAndReportsItsEnd() {
        val view = programView()
        view.setProgram(program("p1", 30, 30))

        val bar = activity.findViewById<ProgressBar>(R.id.progressProgram)
        assertEquals(View.VISIBLE, bar.visibility)
        // Max 60 is the programme's length in minutes and progress the minutes elapsed. Allowing
        // 29 as well as 30 covers time passing and rounding between building the programme and
        // setting the bar.
        assertEquals(60, bar.max)
        assertTrue(bar.progress in 29..30)
        // The end is 30 minutes away, so 31 minutes of looper time pass it and the listener runs
        // exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31))
        assertEquals(listOf("p1"), finished)
    }

    @Test
    fun aProgrammeStillToComeIsReportedWhenItEnds() {
        val view = programView()
        view.setProgram(program("p2", -10, 40))

        // The end is 40 minutes away, so nothing has fired after 39 minutes, and after 2 more, 41
        // in all, the listener has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(39))
        assertEquals(emptyList<String>(), finished)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals(listOf("p2"), finished)
    }

    @Test
    fun aProgrammeThatHasEndedIsReportedAtOnceAndItsBarHidden() {
        val view = programView()
        // Started 90 minutes ago and ended 30 minutes ago: the end is reported during setProgram
        // with no idling, and the bar is INVISIBLE, which still takes its layout space.
        view.setProgram(program("p0", 90, -30))

        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progressProgram).visibility)
        assertEquals(listOf("p0"), finished)
    }

    @Test
    fun theCardAndItsImageTakeTheirHeightFromTheirWidth() {
        val card = activity.findViewById<AspectRatioCardLayout>(R.id.program_card)
        // The width is fixed at 300 and the height is left unspecified, so the card derives its
        // height. The default ratio gives 400, which is 300 × 4/3, and the image frame 169; after
        // setAspectRatio(1f) the height equals the width, 300.
        card.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        assertEquals(400, card.measuredHeight)
        val frame = activity.findViewById<View>(R.id.program_image_frame)
        assertEquals(169, frame.measuredHeight)
        card.setAspectRatio(1f)
        card.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        assertEquals(300, card.measuredHeight)
    }
}
