package app.norvator.tv.norvator.login.login_types.norvator

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import app.norvator.tv.norvator.ExApplication
import com.google.android.material.textfield.TextInputLayout
import com.obteria.kplus.R
import data.TvApiSession
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.tvapi.TvApiStubServer

@RunWith(RobolectricTestRunner::class)
class DigitLoginActivityTest {

    companion object {
        private lateinit var tvApi: TvApiStubServer
        private var configuredUrl: String? = null

        @JvmStatic @BeforeClass
        fun startTvApi() {
            tvApi = TvApiStubServer.start()
            configuredUrl = System.setProperty("tvapi.url", tvApi.url())
        }

        @JvmStatic @AfterClass
        fun stopTvApi() {
            tvApi.stop()
            configuredUrl?.let { System.setProperty("tvapi.url", it) } ?: System.clearProperty("tvapi.url")
        }
    }

    private val session get() = TvApiSession(RuntimeEnvironment.getApplication())

    @Before
    fun loggedOut() {
        session.token = null
    }

    /** Idles the main looper until the login's answer has been handled there. */
    private fun awaitMain(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun theFourthDigitOfTheRightCodeLogsInAndClosesTheScreen() {
        val stamp = ExApplication.recreateStamp
        ExApplication.redirectIsBeingHandled = true
        val activity = Robolectric.buildActivity(DigitLoginActivity::class.java).setup().get()

        activity.findViewById<EditText>(R.id.pairing_code_edit_text).setText("4321")
        awaitMain { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("session-token-1", session.token)
        // ExApplication.onLoggedIn: a later re-login may open the login again, screens reload.
        assertFalse(ExApplication.redirectIsBeingHandled)
        assertEquals(stamp + 1, ExApplication.recreateStamp)
    }

    @Test
    fun aWrongCodeShowsTheIncorrectPinErrorAndStays() {
        val activity = Robolectric.buildActivity(DigitLoginActivity::class.java).setup().get()
        val layout = activity.findViewById<TextInputLayout>(R.id.pinLayout)

        activity.findViewById<EditText>(R.id.pairing_code_edit_text).setText("123")
        activity.findViewById<EditText>(R.id.pairing_code_edit_text).setText("1234")
        awaitMain { layout.error != null }

        assertEquals("sg.ui.pin.status.incorrect", layout.error)
        assertFalse(activity.isFinishing)
        assertNull(session.token)
    }
}
