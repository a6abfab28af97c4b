/*
 * Inflates the settings rows layout in an activity and checks two rows. A SettingsItemView shows
 * its title, icon and chevron from its attributes, hides the label, subtitle and divider, and
 * shows a summary once one is set. A CheckableItemView shows a tick with the checked colour and
 * bold font when checked. When unchecked, it hides the tick but keeps its space and uses the
 * unchecked colour.
 */
package app.norvator.tv.norvator.tvapi.settings.view

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obteria.kplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.norvator.norvator_components.CheckableItemView

/** The settings rows layout: a settings item as its attributes set it, and a choice row. */
@RunWith(RobolectricTestRunner::class)
class SettingsItemViewTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own activity and a freshly
     * inflated layout.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply {
        setContentView(R.layout.tvpin_settings_rows)
    }

    @Test
    fun theItemShowsWhatItsAttributesGiveAndHidesTheRest() {
        val item = activity.findViewById<SettingsItemView>(R.id.settings_item)

        assertEquals("Parental control", item.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(View.VISIBLE, item.findViewById<View>(R.id.icon).visibility)
        assertNotNull(item.findViewById<ImageView>(R.id.icon).drawable)
        assertEquals(View.GONE, item.findViewById<View>(R.id.label).visibility)
        assertEquals(View.GONE, item.findViewById<View>(R.id.subtitle).visibility)
        assertEquals(View.VISIBLE, item.findViewById<View>(R.id.chevron).visibility)
        assertEquals(View.GONE, item.findViewById<View>(R.id.divider).visibility)
        // The summary is hidden until a value is set.
        item.setSummary("On")
        assertEquals(View.VISIBLE, item.findViewById<View>(R.id.summary).visibility)
    }

    @Test
    fun aCheckedChoiceShowsItsTickInTheCheckedColourAndBoldFont() {
        val choice = activity.findViewById<CheckableItemView>(R.id.checkable_item)
        val name = choice.findViewById<TextView>(R.id.item_name)
        // The first font is used when checked, as the bold typeface asserted below shows; the
        // second is the unchecked one.
        choice.setFonts(Typeface.DEFAULT_BOLD, Typeface.DEFAULT)
        choice.setItemName("news")

        choice.setChecked(true)

        // Set as "news", the name reads "News".
        assertEquals("News", choice.getItemName().toString())
        assertEquals(View.VISIBLE, choice.findViewById<View>(R.id.checked_icon).visibility)
        assertNotNull(choice.findViewById<ImageView>(R.id.checked_icon).drawable)
        assertEquals(ContextCompat.getColor(activity, R.color.item_text_checked), name.currentTextColor)
        assertEquals(Typeface.DEFAULT_BOLD, name.typeface)
        choice.setChecked(false)
        // INVISIBLE rather than GONE, so the tick's space stays reserved when unchecked.
        assertEquals(View.INVISIBLE, choice.findViewById<View>(R.id.checked_icon).visibility)
        assertEquals(ContextCompat.getColor(activity, R.color.item_text_unchecked), name.currentTextColor)
    }
}
