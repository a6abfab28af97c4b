/*
 * Checks the set-top box PIN screen. A fourth digit finishes it with RESULT_OK and the PIN under
 * "pin_result_extra". Opened with the "incorrect pin" extra, it shows an error text, and cancel
 * finishes with RESULT_CANCELED.
 */
package app.norvator.tv.norvator.stb

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.obteria.kplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StbPinActivityTest {

    @Test
    fun theFourthDigitHandsThePinBack() {
        val activity = Robolectric.buildActivity(StbPinActivity::class.java).setup().get()
        val pin = activity.findViewById<EditText>(R.id.pin)

        // Three digits leave the screen open; only the fourth finishes it.
        pin.setText("123")
        assertFalse(activity.isFinishing)
        pin.setText("1234")

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result intent carries the full four digits as typed.
        assertEquals("1234", shadowOf(activity).resultIntent.getStringExtra("pin_result_extra"))
    }

    @Test
    fun aReopenAfterAnIncorrectPinShowsTheErrorAndCancelSendsNothing() {
        // The flag marks a reopen after a rejected PIN, which is what makes the error line
        // visible.
        val intent = Intent(RuntimeEnvironment.getApplication(), StbPinActivity::class.java).putExtra("incorrect pin", true)
        val activity = Robolectric.buildActivity(StbPinActivity::class.java, intent).setup().get()

        val error = activity.findViewById<TextView>(R.id.error)
        assertEquals(View.VISIBLE, error.visibility)
        // A key-like text, the same form as the other screens' asserted strings.
        assertEquals("sg.ui.pin.check.first_entry", error.text.toString())
        activity.findViewById<View>(R.id.cancel_button).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
