/*
 * Robolectric tests of the banner strip against an ad-server stub that starts once for the class.
 * homeStrip inflates the strip in a bare activity, asks for the home banners, and waits until
 * loading ends and the pager has an adapter. One test clicks a banner and follows its deep link.
 * The other drives the auto-advance timer by idling the main looper for whole intervals, with and
 * without a touch holding it.
 */
package app.norvator.tv.norvator.banner

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.norvator.tv.norvator.TvApiStandIn.Companion.awaitMain
import app.norvator.tv.norvator.model.AdType
import com.obteria.kplus.R
import com.obteria.kplus.activity.ActivitySplash
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BannerViewTest {

    companion object {
        @JvmField @ClassRule
        val adServer = OpenXStandIn()
    }

    /** The home page's banner strip, once its banners have arrived. */
    private fun homeStrip(): BannerView {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(R.layout.tvbanner_strip)
        val strip = activity.findViewById<BannerView>(R.id.tvbanner_strip)
        strip.showBanners(AdType(AdType.HOME))
        // Waits for both conditions, the spinner gone and the adapter set, so that the banners are
        // bound.
        awaitMain { strip.findViewById<View>(R.id.progressBar).visibility == View.GONE && pager(strip).adapter != null }
        return strip
    }

    private fun pager(strip: BannerView) = strip.findViewById<ViewPager2>(R.id.banner_view_pager)

    private fun bannerImage(strip: BannerView): View {
        // ViewPager2's first child is its internal RecyclerView, which holds the page views.
        val pages = pager(strip).getChildAt(0) as RecyclerView
        // Takes the holder of the current page; the !! fails the test if that page isn't laid out.
        return pages.findViewHolderForAdapterPosition(pager(strip).currentItem)!!.itemView.findViewById(R.id.tvbanner_image_first)
    }

    @Test
    fun theStripShowsTheZonesBannersAndAClickOpensTheBannersDeepLinkInTheApp() {
        val strip = homeStrip()
        assertEquals(View.VISIBLE, strip.visibility)
        // The home zone's two banners, repeated for the looping pager.
        assertEquals(0, pager(strip).adapter!!.itemCount % 2)

        bannerImage(strip).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var started: android.content.Intent? = null
        // The start only comes once the redirect has been followed, so it is polled for with
        // awaitMain.
        awaitMain { started = app.nextStartedActivity; started != null }

        // The banner's click link redirects to its action link, which the app's entry screen opens.
        assertEquals(ActivitySplash::class.java.name, started!!.component!!.className)
        // The intent carries the action link that the redirect ended at, not the banner's click
        // link.
        assertEquals("kplus://ondemand/movies", started!!.dataString)
    }

    @Test
    fun theCountdownTurnsAPageEveryFiveSecondsAndWaitsWhileTheBannerIsTouched() {
        val strip = homeStrip()
        val looper = shadowOf(Looper.getMainLooper())
        assertEquals(0, pager(strip).currentItem)

        // One full interval moves the pager from page 0 to page 1.
        looper.idleFor(Duration.ofMillis(BannerTimer.INTERVAL_MS))
        assertEquals(1, pager(strip).currentItem)

        val image = bannerImage(strip)
        // ACTION_DOWN holds the countdown, so two intervals pass without the page changing.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        looper.idleFor(Duration.ofMillis(2 * BannerTimer.INTERVAL_MS))
        assertEquals(1, pager(strip).currentItem)

        // Cancelling the touch resumes the countdown, and one more interval moves the pager to
        // page 2.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0))
        looper.idleFor(Duration.ofMillis(BannerTimer.INTERVAL_MS))
        assertEquals(2, pager(strip).currentItem)
    }
}
