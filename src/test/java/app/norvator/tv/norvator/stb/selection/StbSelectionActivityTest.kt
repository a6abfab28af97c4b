/*
 * Lists the account's set-top boxes after a section label and checks that picking one stores its
 * id as the session's selected device and finishes with RESULT_OK. With an expired session, the
 * screen must stay open without a device list and raise nothing on the main thread. Each test
 * signs out afterwards.
 */
package app.norvator.tv.norvator.stb.selection

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.TvApiStandIn
import app.norvator.tv.norvator.TvApiStandIn.Companion.awaitMain
import com.obteria.kplus.R
import data.TvApiSession
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StbSelectionActivityTest {

    companion object {
        @JvmField @ClassRule
        val tvApi = TvApiStandIn()
    }

    @After
    fun signOut() = TvApiStandIn.signOut()

    @Test
    fun theAccountsSetTopBoxIsListedAndPickingItSelectsIt() {
        TvApiStandIn.signIn("session-token-1")
        val activity = Robolectric.buildActivity(StbSelectionActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The list fills asynchronously; the checks below need the adapter set and rows laid out.
        awaitMain { list.adapter != null && list.childCount > 0 }

        // The section label and the set-top box; the account's phone is no device to control.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("sg.ui.devices.decoder.section", list.getChildAt(0).findViewById<TextView>(R.id.device_name).text.toString())
        val box = list.getChildAt(1)
        assertEquals("Living room box", box.findViewById<TextView>(R.id.device_name).text.toString())
        // Back does not close the screen while no box has been chosen.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        // Clicking the box's row view is the pick.
        box.performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The id stored, not the shown name, is the one the session keeps.
        assertEquals("stb-living-room", TvApiSession(RuntimeEnvironment.getApplication()).selectedDeviceId)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.castButton).visibility)
    }

    @Test
    fun aLostSessionLeavesTheScreenUpWithoutDevices() {
        TvApiStandIn.signIn("expired-token")
        // What would crash the app on a device reaches the main thread's uncaught-exception handler.
        val main = Thread.currentThread()
        val crashes = mutableListOf<Throwable>()
        val handler = main.uncaughtExceptionHandler
        // Exceptions that reach the main thread's handler are collected instead of ending the test
        // run.
        main.setUncaughtExceptionHandler { _, e -> crashes += e }
        val activity = Robolectric.buildActivity(StbSelectionActivity::class.java).setup().get()
        // The device list's call (answered 401) is over once the screen's coroutines are.
        awaitMain { activity.lifecycleScope.coroutineContext.job.children.none() }
        // The earlier handler is restored before the assertions, so a failing assertion does not
        // leave the collecting handler in place.
        main.uncaughtExceptionHandler = handler

        assertEquals(listOf<Throwable>(), crashes)
        assertFalse(activity.isFinishing)
        // The adapter is never set when the device call fails.
        assertNull(activity.findViewById<RecyclerView>(R.id.recycler_view).adapter)
    }
}
