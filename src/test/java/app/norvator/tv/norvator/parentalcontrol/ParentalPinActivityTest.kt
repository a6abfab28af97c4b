/*
 * Tests ParentalPinActivity through PinContract. The contract builds the starting intent from a
 * PinRequest, whose callback records into callbackResults, and turns the activity's result back
 * into a PinResult. The signed-in token picks how the server behaves: a normal account, one that
 * locks after wrong PINs, or one whose PIN can be changed. The field submits at the fourth digit,
 * and enter waits until the progress bar is gone. VERIFY takes one PIN. CHANGE takes the current
 * PIN, then the new one twice, and a mismatch goes back to asking for the new one.
 */
package app.norvator.tv.norvator.parentalcontrol

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.TvApiStandIn
import app.norvator.tv.norvator.TvApiStandIn.Companion.awaitMain
import com.obteria.kplus.R
import java.time.Duration
import o2.PinAction
import o2.PinContract
import o2.PinRequest
import pin.PinResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ParentalPinActivityTest {

    companion object {
        @JvmField @ClassRule
        val tvApi = TvApiStandIn()
    }

    @After
    fun signOut() = TvApiStandIn.signOut()

    private val contract = PinContract()
    /**
     * JUnit makes a new test instance for each test, so this list starts empty in every test.
     */
    private val callbackResults = ArrayList<PinResult>()

    private fun start(action: PinAction): ActivityController<ParentalPinActivity> {
        val intent = contract.createIntent(RuntimeEnvironment.getApplication(), PinRequest(action) { callbackResults.add(it) })
        return Robolectric.buildActivity(ParentalPinActivity::class.java, intent).setup()
    }

    /** Types a PIN (the field submits at its fourth digit) and waits for the check to end. */
    private fun ParentalPinActivity.enter(pin: String) {
        findViewById<EditText>(R.id.pin).setText(pin)
        // Running the posted submission first lets the progress bar appear before the wait checks
        // that it has gone.
        shadowOf(Looper.getMainLooper()).idle()
        awaitMain { findViewById<View>(R.id.progress_bar).visibility != View.VISIBLE }
    }

    /**
     * parseResult reads the activity's own result code and intent, so this can be called only
     * after the activity has set them.
     */
    private fun ParentalPinActivity.result(): PinResult =
        contract.parseResult(shadowOf(this).resultCode, shadowOf(this).resultIntent)

    @Test
    fun theRightPinVerifiesAndTheSessionThenNeedsNoEntry() {
        TvApiStandIn.signIn("session-token-1")
        val activity = start(PinAction.VERIFY).get()
        assertEquals("sg.ui.parentalcontrol.osd.description", activity.findViewById<TextView>(R.id.message).text.toString())

        activity.enter("1234")
        awaitMain { activity.isFinishing }

        assertEquals(PinResult.SUCCESSFUL_VERIFICATION, activity.result())
        // The request's callback gets exactly one result, the same one that the activity returns.
        assertEquals(listOf(PinResult.SUCCESSFUL_VERIFICATION), callbackResults)
        // After one right PIN, the same session is verified again without any entry, so the second
        // screen finishes by itself.
        val again = start(PinAction.VERIFY).get()
        awaitMain { again.isFinishing }
        assertEquals(PinResult.SUCCESSFUL_VERIFICATION, again.result())
    }

    @Test
    fun aWrongPinShowsTheErrorAndCancelIsUnsuccessful() {
        TvApiStandIn.signIn("session-token-1")
        val activity = start(PinAction.VERIFY).get()

        activity.enter("9999")
        awaitMain { activity.findViewById<View>(R.id.error).visibility == View.VISIBLE }

        assertEquals("sg.ui.pin.status.incorrect", activity.findViewById<TextView>(R.id.error).text.toString())
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(R.id.cancelBtn).performClick()
        assertEquals(PinResult.UNSUCCESSFUL, activity.result())
    }

    @Test
    fun tooManyWrongPinsLockEntriesUntilTheCountdownEnds() {
        TvApiStandIn.signIn("pin-lock-token")
        val activity = start(PinAction.VERIFY).get()
        val tooMany = activity.findViewById<View>(R.id.too_many)

        // Each wrong entry is checked in full before the next one, so all three count.
        repeat(3) { activity.enter("0000") }
        awaitMain { tooMany.visibility == View.VISIBLE }

        // After three wrong entries the lock shows a countdown starting at one minute.
        assertEquals("1:00", activity.findViewById<TextView>(R.id.time_counter).text.toString())
        activity.enter("1234")
        // A right PIN typed during the lock does not finish the screen.
        assertFalse(activity.isFinishing)
        // After 30 s of the 60 s countdown the lock is still shown. Another 31 s passes the end,
        // and it is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(View.VISIBLE, tooMany.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals(View.GONE, tooMany.visibility)
    }

    @Test
    fun aChangeTakesTheCurrentPinThenTheNewOneTwice() {
        TvApiStandIn.signIn("pin-change-token")
        val activity = start(PinAction.CHANGE).get()
        val message = activity.findViewById<TextView>(R.id.message)
        assertEquals("sg.ui.parentalcontrol.pin.current", message.text.toString())

        activity.enter("1234")
        assertEquals("sg.ui.parentalcontrol.pin.new", message.text.toString())
        activity.enter("5678")
        assertEquals("sg.ui.parentalcontrol.pin.new.confirm", message.text.toString())
        activity.enter("5679")
        // When the confirmation differs from the new PIN, the flow goes back to asking for the new
        // PIN and shows the mismatch error.
        assertEquals("sg.ui.parentalcontrol.pin.new", message.text.toString())
        assertEquals("sg.ui.parentalcontrol.pin.mismatch", activity.findViewById<TextView>(R.id.error).text.toString())
        // After a mismatch, both the new PIN and its confirmation have to be typed again.
        activity.enter("5678")
        activity.enter("5678")
        awaitMain { activity.isFinishing }

        assertEquals(PinResult.SUCCESSFUL_CHANGE, activity.result())
        // Asks the tvApi to verify the new PIN once the change has finished.
        ExApplication.dependencies.tvApi().verifyParentalPin("5678")
    }
}
