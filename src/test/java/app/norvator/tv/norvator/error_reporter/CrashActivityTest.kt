/*
 * Starts CrashActivity with a crash log and device info as intent extras and checks that each
 * appears in its own text view. The copy button is expected to put one clip on the clipboard: the
 * device info under a DEVICE INFO heading line, then the log under STACKTRACE.
 */
package app.norvator.tv.norvator.error_reporter

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.obteria.kplus.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CrashActivityTest {

    @Test
    fun theCrashLogAndDeviceInfoAreShownAndCopiedTogether() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CrashActivity::class.java)
            .putExtra("CRASH_LOG", "java.lang.IllegalStateException: boom")
            .putExtra("DEVICE_INFO", "Robolectric, API 35")
        // The extras go on the launch intent, and the texts are expected to be in place as soon as
        // setup() returns.
        val activity = Robolectric.buildActivity(CrashActivity::class.java, intent).setup().get()

        assertEquals("java.lang.IllegalStateException: boom", activity.findViewById<TextView>(R.id.crashLogText).text.toString())
        assertEquals("Robolectric, API 35", activity.findViewById<TextView>(R.id.deviceInfoText).text.toString())

        activity.findViewById<TextView>(R.id.copyButton).performClick()
        // primaryClip is null when nothing was copied, and !! then fails the test here.
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("DEVICE INFO:\nRobolectric, API 35\nSTACKTRACE:\njava.lang.IllegalStateException: boom",
            clip.getItemAt(0).text.toString())
    }
}
