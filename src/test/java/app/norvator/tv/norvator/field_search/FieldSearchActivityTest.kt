/*
 * Opens the field search results screen for a VodQuery against the TvApiStandIn kept running by
 * the class rule, and checks the titles it lists. The answer comes back asynchronously, so the
 * helper polls for up to five seconds. On each pass it idles the main looper, looks for an adapter
 * on the list and sleeps 20 ms.
 */
package app.norvator.tv.norvator.field_search

import android.content.Intent
import android.os.Looper
import android.widget.ListView
import app.norvator.tv.norvator.TvApiStandIn
import app.norvator.tv.norvator.model.vod.VodQuery
import com.obteria.kplus.R
import data.TvApiSession
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FieldSearchActivityTest {

    companion object {
        @JvmField @ClassRule
        val standIn = TvApiStandIn()
    }

    /** The titles the results page lists once the TV API has answered. */
    private fun results(query: VodQuery): Pair<FieldSearchActivity, List<String>> {
        val app = RuntimeEnvironment.getApplication()
        // The token is stored before the screen is built, so it is in place when the screen
        // queries the TV API during setup().
        TvApiSession(app).token = "session-token-1"
        val intent = Intent(app, FieldSearchActivity::class.java).putExtra("extra_query", query)
        val activity = Robolectric.buildActivity(FieldSearchActivity::class.java, intent).setup().get()
        val deadline = System.currentTimeMillis() + 5_000
        var list: ListView? = null
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            list = activity.findViewById(R.id.component_items)
            // An adapter appears only once the results are shown, so finding it ends the wait
            // early.
            if (list?.adapter != null) break
            Thread.sleep(20)
        }
        // If the deadline passes with no list or no adapter, the test fails here or on the next
        // line.
        val adapter = list!!.adapter
        // Each item's toString() is taken as its title.
        return activity to (0 until adapter.count).map { adapter.getItem(it).toString() }
    }

    @Test
    fun theResultsPageListsWhatTheTvApiFindsForTheQuery() {
        val (activity, titles) = results(VodQuery("", "news", ""))

        assertEquals("news", activity.supportActionBar!!.title)
        assertEquals(listOf("Morning News", "Late News"), titles)
    }

    @Test
    fun theQuerysLabelLimitsTheResultsToItsCategory() {
        // The label VOD with the term "o" is expected to match only the one VOD title, while the
        // other matches fall in other categories.
        assertEquals(listOf("The Long Road"), results(VodQuery("VOD", "o", "")).second)
    }
}
