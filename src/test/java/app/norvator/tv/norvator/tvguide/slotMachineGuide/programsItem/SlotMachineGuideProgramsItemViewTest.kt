/*
 * Robolectric tests bind one guide column to one channel for one day and check what the column
 * shows. column signs in through TvApiStandIn and inflates the guide column layout in a plain
 * ComponentActivity using the app theme. It then finds the channel by id among the app's tvApi
 * channels and binds the column view to it. signOut runs after each test and undoes that sign-in.
 * One test expects a channel's programmes to be listed with the loading and empty layouts hidden;
 * the other expects an empty day to offer a watch button that starts the player.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.TvApiStandIn
import app.norvator.tv.norvator.TvApiStandIn.Companion.awaitMain
import app.norvator.tv.norvator.player.ui.PlayerActivity
import com.obteria.kplus.R
import io.reactivex.subjects.PublishSubject
import java.time.Instant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import p5.ScrollTimestampModel
import q4.AssetsItemSizeFinder

/** One channel's column of the slot-machine guide, bound to a day of the stand-in's guide. */
@RunWith(RobolectricTestRunner::class)
class SlotMachineGuideProgramsItemViewTest {

    companion object {
        @JvmField @ClassRule
        val tvApi = TvApiStandIn()
    }

    @After
    fun signOut() = TvApiStandIn.signOut()

    /**
     * This is the start of the guide day in epoch milliseconds. It is passed to bind as the day
     * and is also used to build the fourth argument.
     */
    private val day = Instant.parse("2026-01-10T00:00:00Z").toEpochMilli()

    private fun column(channelId: String): SlotMachineGuideProgramsItemView {
        // signIn comes first, so the channel lookup and bind both run signed in.
        TvApiStandIn.signIn("session-token-1")
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().apply {
            setTheme(R.style.AppTheme)
            setContentView(R.layout.tvpin_guide_column)
        }
        // first throws NoSuchElementException if no channel has the id, so a changed channel list
        // fails here rather than inside bind.
        val channel = ExApplication.dependencies.tvApi().channels().first { it.channelAsset.id == channelId }
        return activity.findViewById<SlotMachineGuideProgramsItemView>(R.id.guide_column).apply {
            // The fourth argument is six hours into the day: 6 × 3,600,000 ms = 21,600,000 ms
            // after day. A fresh PublishSubject is given for scroll timestamps and never emits in
            // these tests.
            bind(channel, day, PublishSubject.create<ScrollTimestampModel>(), day + 6 * 3_600_000, null, AssetsItemSizeFinder(context))
        }
    }

    @Test
    fun theChannelsProgrammesOfTheDayAreListedInTimeOrder() {
        val view = column("ch1")
        val programs = view.findViewById<RecyclerView>(R.id.programs)
        // The test waits for both adapter items and laid-out children, because getChildAt(0) below
        // needs a laid-out row, not just adapter data.
        awaitMain { (programs.adapter?.itemCount ?: 0) > 0 && programs.childCount > 0 }

        // The adapter's item count is checked rather than childCount, since the RecyclerView may
        // lay out fewer rows than it holds.
        assertEquals(3, programs.adapter!!.itemCount)
        // endsWith lets the row text carry something before the title; only the title at its end
        // is checked.
        assertEquals(true, (programs.getChildAt(0) as TextView).text.endsWith("Morning News"))
        assertEquals(View.GONE, view.findViewById<View>(R.id.no_program_layout).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.information_panel_loading).visibility)
    }

    @Test
    fun aDayWithoutProgrammesOffersToWatchTheChannel() {
        val view = column("ch3")
        val empty = view.findViewById<View>(R.id.no_program_layout)
        // The empty layout is polled rather than checked right after bind, since it may only turn
        // visible after bind has returned.
        awaitMain { empty.visibility == View.VISIBLE }

        assertEquals("sg.ui.epg.no_prog_info", view.findViewById<TextView>(R.id.no_program_layout_text).text.toString())
        view.findViewById<View>(R.id.watch_btn).performClick()
        // The column's context is the ComponentActivity built in column, so that activity's shadow
        // records the intent the watch button started.
        val started = shadowOf(view.context as ComponentActivity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component?.className)
    }
}
