/*
 * Tests the two-step SMS login. On SmsLoginMsisdnActivity, a number is typed and sent. That either
 * starts SmsLoginCodeActivity or shows an alert dialog, and sendCodeTo waits for whichever comes
 * first. On the code screen, enterCode types the code and clicks authenticate. The right code
 * stores "session-token-1", and the number screen then passes the RESULT_OK on and closes too.
 * Wrong codes and unknown numbers show titled dialogs and leave the screens open. Dialogs from
 * earlier steps persist, so they are reset before each check.
 */
package app.norvator.tv.norvator.login.login_types.sms.activities

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.TvApiStandIn
import app.norvator.tv.norvator.TvApiStandIn.Companion.awaitMain
import com.google.android.material.button.MaterialButton
import com.obteria.kplus.R
import data.TvApiSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SmsLoginActivitiesTest {

    companion object {
        @JvmField @ClassRule
        val tvApi = TvApiStandIn()
    }

    private val session get() = TvApiSession(RuntimeEnvironment.getApplication())

    @Before
    fun loggedOut() {
        session.token = null
    }

    /** The number screen sends the number its code and opens the code screen with the encrypted number. */
    private fun sendCodeTo(number: String): Pair<SmsLoginMsisdnActivity, Intent?> {
        val activity = Robolectric.buildActivity(SmsLoginMsisdnActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.editTextPhoneNumber).setText(number)
        activity.findViewById<MaterialButton>(R.id.buttonSend).performClick()
        var next: Intent? = null
        // nextStartedActivity consumes the intent it returns, so it is stored inside the loop.
        // Otherwise the intent seen on the successful poll would be lost.
        awaitMain {
            next = shadowOf(activity).nextStartedActivity
            next != null || ShadowAlertDialog.getLatestAlertDialog() != null
        }
        return activity to next
    }

    private fun enterCode(intent: Intent, code: String): SmsLoginCodeActivity {
        val activity = Robolectric.buildActivity(SmsLoginCodeActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.sms_code_input).setText(code)
        activity.findViewById<MaterialButton>(R.id.authenticate_button).performClick()
        return activity
    }

    @Test
    fun theNumberAndTheCodeItWasSentLogIn() {
        val stamp = ExApplication.recreateStamp
        val (numberScreen, next) = sendCodeTo("612345678")
        // The code screen's intent still carries the plain number under the number screen's extra
        // key.
        assertEquals(SmsLoginCodeActivity::class.java.name, next!!.component!!.className)
        assertEquals("612345678", next.getStringExtra("SmsLoginMsisdnActivity.extraPhoneNumber"))

        val codeScreen = enterCode(next, "246810")
        // The label shows the fixed prefix "+48" followed by the plain number it was given.
        assertEquals("+48 612345678", codeScreen.findViewById<TextView>(R.id.phone_number_label).text.toString())
        awaitMain { codeScreen.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(codeScreen).resultCode)
        assertEquals("session-token-1", session.token)
        assertEquals(stamp + 1, ExApplication.recreateStamp)

        // The number screen hands the code screen's success on and closes too.
        shadowOf(numberScreen).receiveResult(next, Activity.RESULT_OK, Intent())
        // The number screen closes only after the code screen's result reaches it.
        assertTrue(numberScreen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(numberScreen).resultCode)
    }

    @Test
    fun aCodeScreenOpenedWithoutThePlainNumberShowsItHidden() {
        // Only the encrypted extra is given, with no plain number, to exercise the fallback.
        val intent = Intent(RuntimeEnvironment.getApplication(), SmsLoginCodeActivity::class.java)
            .putExtra("SmsLoginCodeActivity.encryptedmsisdn", "enc")
        val codeScreen = Robolectric.buildActivity(SmsLoginCodeActivity::class.java, intent).setup().get()

        // Without a plain number, the label shows the prefix followed by nine bullets.
        assertEquals("+48 •••••••••", codeScreen.findViewById<TextView>(R.id.phone_number_label).text.toString())
    }

    @Test
    fun aWrongCodeShowsTheIncorrectCodeDialogAndStays() {
        val (_, next) = sendCodeTo("612345678")
        // The reset drops any dialog from the number step, so only a dialog raised by the code
        // step can end the wait.
        ShadowAlertDialog.reset()
        val codeScreen = enterCode(next!!, "111111")
        awaitMain { ShadowAlertDialog.getLatestAlertDialog() != null }

        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("sg.ui.pin.status.incorrect", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        assertFalse(codeScreen.isFinishing)
        assertNull(session.token)
    }

    @Test
    fun aNumberWithoutAnAccountShowsThePhoneErrorDialog() {
        // The reset comes before sending, so the dialog checked afterwards can only come from this
        // number.
        ShadowAlertDialog.reset()
        val (numberScreen, next) = sendCodeTo("699999999")

        // No intent was started, so the wait ended on the dialog.
        assertNull(next)
        assertEquals("sg.ui.signin.sms.phone.error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        assertFalse(numberScreen.isFinishing)
    }
}
