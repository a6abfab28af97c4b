/*
 * Shows a horizontal row holding an item name and a check icon, inflated from a layout when the
 * view is constructed. setChecked stores the state and restyles the row: it shows or hides the
 * icon and switches the text colour and typeface between the checked and unchecked resources.
 * Because setFonts only stores the two typefaces, it must be called before setChecked for a font
 * to take effect.
 */
package tv.norvator.norvator_components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import components.R

class CheckableItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private var isChecked = false

    fun setChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        updateCheckedState(isChecked)
    }

    private var regularFont: Typeface? = null
    private var boldFont: Typeface? = null

    private lateinit var itemNameView: TextView
    private lateinit var checkedIcon: FontImageView

    fun getItemName(): CharSequence {
        // Falls back to an empty string when the text view holds no text.
        return itemNameView.text ?: ""
    }

    init {
        val px = resources.getDimensionPixelSize(R.dimen.item_padding_horizontal)
        val py = resources.getDimensionPixelSize(R.dimen.item_padding_vertical)
        // Padding comes from dimension resources and is applied before the child layout is
        // inflated into this view.
        setPadding(px, py, px, py)

        inflate(context, R.layout.checkable_item_view, this)
        orientation = HORIZONTAL
        itemNameView = findViewById(R.id.item_name)
        checkedIcon = findViewById(R.id.checked_icon)
    }

    private fun updateCheckedState(checked: Boolean) {
        // INVISIBLE keeps the icon's space, so the name does not shift when the checked state
        // changes.
        checkedIcon.visibility = if (checked) VISIBLE else INVISIBLE
        if (checked) {
            itemNameView.setTextColor(ContextCompat
                .getColor(itemNameView.context, R.color.item_text_checked))
            itemNameView.typeface = boldFont
        } else {
            itemNameView.setTextColor(ContextCompat
                .getColor(itemNameView.context, R.color.item_text_unchecked))
            itemNameView.typeface = regularFont
        }
    }

    /**
     * Nothing is restyled here; the new fonts apply on the next setChecked call.
     */
    fun setFonts(boldFont: Typeface?, regularFont: Typeface?) {
        this.boldFont = boldFont
        this.regularFont = regularFont
    }

    fun setItemName(name: String) {
        // capitalize upper-cases only the first character, so "movies" is shown as "Movies".
        itemNameView.text = name.capitalize()
    }
}
