/*
 * Walks the GDPR consent screen, opened from settings, against TvApiStandIn. The test waits for
 * two consents in the overview list, opens the first, turns its switch on and presses back twice.
 * The screen is then expected to finish with RESULT_OK, and ConsentManager to record analytics as
 * granted. Each step waits through TvApiStandIn.awaitMain, because the list and fragment changes
 * happen asynchronously.
 */
package app.norvator.tv.norvator.gdpr

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.norvator.tv.norvator.TvApiStandIn
import com.obteria.kplus.R
import consentdetail.ConsentDetailFragments
import core.ConsentManager
import data.TvApiSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import overview.ConsentIconFragments

@RunWith(RobolectricTestRunner::class)
class GdprConfigureActivityTest {

    companion object {
        @JvmField @ClassRule
        val standIn = TvApiStandIn()
    }

    @Test
    fun aConsentGivenOnItsDetailPageIsInForceWhenTheScreenCloses() {
        TvApiSession(RuntimeEnvironment.getApplication()).token = "session-token-1"
        val activity = Robolectric.buildActivity(GdprConfigureActivity::class.java,
            GdprConfigureActivity.createIntent(RuntimeEnvironment.getApplication(), GdprConfigureActivity.BackButtonSource.SETTINGS)).setup().get()
        // A lambda so each call runs findViewById again, because the views change as fragments are
        // swapped; a view captured once would go stale.
        val list = { activity.findViewById<LinearLayout>(R.id.consent_list) }
        // The list is absent until the overview is shown, hence the null-safe check inside the
        // wait.
        TvApiStandIn.awaitMain { list()?.childCount == 2 }
        assertEquals("Your privacy", activity.findViewById<TextView>(R.id.consent_title).text)

        // The opt-in consent is off until given.
        (list().getChildAt(0)).performClick()
        TvApiStandIn.awaitMain { activity.supportFragmentManager.fragments.any { it is ConsentDetailFragments } }
        val switch = { activity.findViewById<SwitchCompat>(R.id.consent_switch) }
        // consent_title is used by both the overview and the detail page, so its text changing to
        // Usage statistics shows the detail page has replaced the overview.
        TvApiStandIn.awaitMain { switch() != null && activity.findViewById<TextView>(R.id.consent_title).text == "Usage statistics" }
        assertFalse(switch().isChecked)
        // Whether the grant took effect is checked only after the screen has closed.
        switch().performClick()

        // Back from the detail returns to the overview; back there closes with OK.
        activity.onBackPressed()
        TvApiStandIn.awaitMain { activity.supportFragmentManager.fragments.any { it is ConsentIconFragments } }
        // The second back, from the overview, finishes the screen.
        activity.onBackPressed()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(true, ConsentManager.granted["analytics"])
    }
}
