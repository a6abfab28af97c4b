/*
 * Checks that ScannerInformationActivity's toolbar has the QR-login title and shows the up button.
 */
package app.norvator.tv.norvator.login.qr

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScannerInformationActivityTest {

    @Test
    fun theToolbarCarriesTheScannerTitleWithAnUpButton() {
        val activity = Robolectric.buildActivity(ScannerInformationActivity::class.java).setup().get()

        assertEquals("sg.ui.action.login.qr", activity.supportActionBar!!.title)
        // The up arrow is set as a bit in displayOptions, so it is tested with a bitwise and
        // against DISPLAY_HOME_AS_UP.
        assertEquals(true, activity.supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP != 0)
    }
}
