/*
 * Builds a ShowMoreTextView from an attribute set with android:text. It checks that the view keeps
 * the given text and starts limited to its collapsed four lines.
 */
package app.norvator.tv.norvator.tvapi.details.view

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShowMoreTextViewTest {

    @Test
    fun aTextGivenInXmlIsKeptAsTheFullTextAndLimitedToTheCollapsedLines() {
        val context = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The text is given only through the attribute set, so the constructor has to read it from
        // there.
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "A programme about programmes.").build()

        val view = ShowMoreTextView(context, attrs)

        assertEquals(4, view.maxLines)
        assertEquals("A programme about programmes.", view.text.toString())
    }
}
