/*
 * Tests logging in by scanning the code a TV shows. Setup grants the camera permission. The scan
 * helper builds the screen, raises surfaceCreated on its preview, which starts the camera, and
 * hands a code to CameraSource. When the account already has all its device places taken, a list
 * of devices is offered for removal. Picking one and confirming its dialog completes the login. A
 * code that matches no TV shows a message and keeps scanning.
 */
package app.norvator.tv.norvator.login.qr

import android.Manifest
import android.content.DialogInterface
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.TvApiStandIn
import app.norvator.tv.norvator.TvApiStandIn.Companion.awaitMain
import com.google.android.gms.vision.CameraSource
import com.obteria.kplus.R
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
import androidx.appcompat.app.AlertDialog

@RunWith(RobolectricTestRunner::class)
class QRScanningActivityTest {

    companion object {
        @JvmField @ClassRule
        val tvApi = TvApiStandIn()
    }

    private val session get() = TvApiSession(RuntimeEnvironment.getApplication())

    @Before
    fun loggedOutWithCamera() {
        session.token = null
        // The permission is granted before the screen is built, so the screen finds it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    private fun scan(code: String): QRScanningActivity {
        val activity = Robolectric.buildActivity(QRScanningActivity::class.java).setup().get()
        // The preview's surface comes after the screen shows; the camera starts on it.
        val surface = activity.findViewById<ViewGroup>(R.id.preview).getChildAt(0) as SurfaceView
        // Robolectric never creates a real surface, so the test calls every registered holder
        // callback itself.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        CameraSource.showCode(code)
        return activity
    }

    @Test
    fun aTvCodeOnAFullAccountLogsInInThePlaceOfThePickedDevice() {
        val stamp = ExApplication.recreateStamp
        val activity = scan("4321")
        val devices = activity.findViewById<RecyclerView>(R.id.rv_devices)
        // The adapter is attached only once the scanned code has been checked, so its presence
        // marks that step as done.
        awaitMain { devices.adapter != null }

        // Both places of the account are taken: its devices are offered for removal.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.devices_to_remove_container).visibility)
        // Without a measure and a layout pass, the RecyclerView binds no view holders and the
        // lookup below would return null.
        devices.measure(0, 0)
        devices.layout(0, 0, 1000, 1000)
        // Two devices are listed because both of the account's places are taken.
        assertEquals(2, devices.adapter!!.itemCount)
        devices.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        awaitMain {
            // Every poll also advances the main looper by two seconds, so that delayed steps after
            // the removal get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            activity.isFinishing
        }
        assertTrue(activity.isFinishing)
        assertEquals("session-token-1", session.token)
        assertEquals(stamp + 1, ExApplication.recreateStamp)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.devices_to_remove_container).visibility)
    }

    @Test
    fun aCodeThatIsNoTvsShowsTheInvalidCodeErrorAndKeepsScanning() {
        val activity = scan("0000")
        val message = activity.findViewById<TextView>(R.id.message_view)
        awaitMain { message.text.startsWith("This code") }

        assertEquals("This code is not valid. Scan the code the TV shows now.", message.text.toString())
        // After a refused code the connecting indicator is hidden again, ready for the next scan.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.connecting).visibility)
        assertFalse(activity.isFinishing)
        assertNull(session.token)
    }
}
