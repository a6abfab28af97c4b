/*
 * Robolectric tests for the forced-update screen and the version check behind it. The first test
 * builds ForceUpdateActivity through its whole lifecycle, checks that it stays open, clicks its
 * button and inspects the intent that starts next. The second test pins VersionGate's threshold at
 * its exact edge.
 */
package app.norvator.tv.norvator.login

import android.content.Intent
import android.widget.Button
import com.obteria.kplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import versioning.VersionGate

@RunWith(RobolectricTestRunner::class)
class ForceUpdateActivityTest {

    @Test
    fun theScreenStaysWhileTheGateRefusesAndItsButtonOpensTheStoreListing() {
        val activity = Robolectric.buildActivity(ForceUpdateActivity::class.java).setup().get()

        assertFalse(activity.isFinishing)
        activity.findViewById<Button>(R.id.forceUpdateButton).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The button must open the store listing for the app's own package through a plain
        // ACTION_VIEW intent.
        assertEquals("market://details?id=com.obteria.kplus", opened.dataString)
    }

    @Test
    fun theGateLetsThroughOnlyVersionsAtLeastTheRequiredOne() {
        assertEquals(true, VersionGate(1677078272).isAllowed(1677078272))
        // The gate's own value is allowed when it equals the argument and refused when it is one
        // below, so the gate compares with greater-or-equal.
        assertEquals(false, VersionGate(1677078271).isAllowed(1677078272))
    }
}
