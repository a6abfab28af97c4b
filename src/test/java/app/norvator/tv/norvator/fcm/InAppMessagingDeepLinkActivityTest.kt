/*
 * Opens the in-app messaging deep-link screen with a link as its intent data and checks how it
 * routes the link. A valid https link is expected to be published as an EmarsysEvent.UrlEvent on
 * the activity's flow, to start ActivitySplash because nothing else takes the event, and to
 * finish. A javascript: link publishes nothing and starts nothing; the screen only finishes.
 */
package app.norvator.tv.norvator.fcm

import android.content.Intent
import android.net.Uri
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.marketing.emarsys.EmarsysEvent
import app.norvator.tv.norvator.model.consumable.Consumable
import com.obteria.kplus.activity.ActivitySplash
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppMessagingDeepLinkActivityTest {

    private fun open(link: String): InAppMessagingDeepLinkActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), InAppMessagingDeepLinkActivity::class.java)
            .setData(Uri.parse(link))
        return Robolectric.buildActivity(InAppMessagingDeepLinkActivity::class.java, intent).setup().get()
    }

    /**
     * The flow's value wraps the event in a Consumable; consume() gives the event, or null when
     * none was published.
     */
    private fun events(activity: InAppMessagingDeepLinkActivity): MutableStateFlow<Consumable<EmarsysEvent>> =
        activity.emarsysEventFlow

    @Test
    fun aValidLinkIsHandedOnAndStartsTheAppWhenNobodyListens() {
        val activity = open("https://www.example.com/offers?id=7")

        assertEquals(EmarsysEvent.UrlEvent("https://www.example.com/offers?id=7"), events(activity).value.consume())
        // nextStartedActivity removes and returns the first intent the activity started, or null
        // when it started none.
        assertEquals(ActivitySplash::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anInvalidLinkOnlyClosesTheScreen() {
        val activity = open("javascript:alert(1)")

        assertNull(events(activity).value.consume())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }
}
