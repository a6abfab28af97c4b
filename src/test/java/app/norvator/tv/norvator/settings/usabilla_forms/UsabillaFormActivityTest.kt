/*
 * Opens the feedback form screen, enters a comment and presses send. It checks that the progress
 * bar is hidden, that the screen finishes and that exactly one feedback text, prefixed with
 * "tv-app-feedback: ", was sent.
 */
package app.norvator.tv.norvator.settings.usabilla_forms

import android.os.Looper
import android.widget.EditText
import android.view.View
import app.norvator.tv.norvator.ExApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UsabillaFormActivityTest {

    @Test
    fun theSettingsFormIsShownAndSendingItClosesTheScreen() {
        val activity = Robolectric.buildActivity(UsabillaFormActivity::class.java).setup().get()
        assertEquals("sg.ui.notification.feedback.title", activity.title)
        // Lets the posted work that adds the form fragment and hides the progress bar run before
        // they are checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.GONE, activity.progressBar.visibility)
        val form = activity.supportFragmentManager.findFragmentByTag("formFragmentTag")!!.requireView()
        form.findViewWithTag<EditText>("usabilla_comment").setText("The guide is great")
        // The screen must not finish on its own before sending.
        assertFalse(activity.isFinishing)
        form.findViewWithTag<View>("usabilla_send").performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        // One entry only, so sending is neither skipped nor repeated.
        assertEquals(listOf("tv-app-feedback: The guide is great"), ExApplication.instance().usabilla().sentFeedback)
    }
}
