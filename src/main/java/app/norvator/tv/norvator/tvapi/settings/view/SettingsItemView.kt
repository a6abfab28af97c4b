/*
 * Builds a settings row from a layout with an icon, title, label, subtitle, summary, summary icon,
 * badge summary, chevron and divider, and keeps a reference to each child view. When inflated from
 * XML, the constructor reads the SettingsItemView attributes and applies them through the same
 * public setters that callers use later. Text setters pass their text to setTextOrHide. Image
 * setters show their view only when they are given a drawable, an icon code or a URL, and hide it
 * otherwise.
 */
package app.norvator.tv.norvator.tvapi.settings.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import attrs.StyleableAttrs
import com.obteria.kplus.R
import extensions.loadImage
import extensions.setTextOrHide
import fonticons.createDrawable

/**
 * Settings page item with an icon, a title, an optional label, subtitle and summary, and a chevron.
 */
class SettingsItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    private val icon: AppCompatImageView
    private val title: TextView
    private val label: TextView
    private val subtitle: TextView
    private val summary: TextView
    private val summaryIcon: ImageView
    private val chevron: ImageView
    private val badgeSummary: TextView
    private val divider: View

    init {
        inflate(context, R.layout.item_rich_settings, this)
        icon = findViewById(R.id.icon)
        title = findViewById(R.id.title)
        label = findViewById(R.id.label)
        subtitle = findViewById(R.id.subtitle)
        summary = findViewById(R.id.summary)
        summaryIcon = findViewById(R.id.summary_icon)
        chevron = findViewById(R.id.chevron)
        badgeSummary = findViewById(R.id.badge_summary)
        divider = findViewById(R.id.divider)

        // Attributes are read only when the view comes from XML; a view built in code keeps
        // whatever the layout file defines.
        attrs?.let {
            // Attribute indexes within the SettingsItemView styleable
            val array = context.obtainStyledAttributes(it, StyleableAttrs.SettingsItemView)
            array.getString(1).apply {
                setIconCode(this)
                // This overrides the visibility that setIconCode just set, so a blank but non-null
                // code leaves the icon VISIBLE with no drawable.
                icon.visibility = if (this != null) VISIBLE else GONE
            }
            setTitle(array.getString(7))
            // A label from XML gets no tint, so the background tint from the layout stays.
            setLabel(array.getString(2), null)
            setSubtitle(array.getString(5))
            setSummary(array.getString(6))
            setSummaryAsBadge(array.getString(0))
            // Chevron and divider both default to true, so they show unless the attribute is set
            // to false.
            setChevronVisible(array.getBoolean(3, true))
            setDividerVisible(array.getBoolean(4, true))
            // The TypedArray must be recycled after the last read, because it cannot be used once
            // recycled.
            array.recycle()
        }
    }

    fun setTitle(text: CharSequence?) {
        title.setTextOrHide(text)
        // Asks for a new layout pass so the row can resize to the new title.
        requestLayout()
    }

    fun setLabel(text: CharSequence?, @ColorInt bgColor: Int?) {
        label.setTextOrHide(text)
        // A null colour leaves any tint set earlier in place.
        if (bgColor != null) {
            label.backgroundTintList = ColorStateList.valueOf(bgColor)
        }
    }

    fun setSubtitle(text: CharSequence?) {
        subtitle.setTextOrHide(text)
        requestLayout()
    }

    fun setSummary(text: CharSequence?) {
        summary.setTextOrHide(text)
    }

    fun setSummaryAsBadge(text: CharSequence?) {
        badgeSummary.setTextOrHide(text)
    }

    fun setChevronDrawable(drawable: Drawable?) {
        // A null drawable hides the chevron; a later setChevronVisible(true) shows it again with
        // no image.
        chevron.visibility = if (drawable != null) VISIBLE else GONE
        chevron.setImageDrawable(drawable)
    }

    fun setChevronVisible(visible: Boolean) {
        chevron.visibility = if (visible) VISIBLE else GONE
    }

    fun setDividerVisible(visible: Boolean) {
        divider.visibility = if (visible) VISIBLE else GONE
    }

    fun setIconCode(iconCode: String?) {
        // The glyph drawable is tinted with SRC_IN to the title's text colour at call time, so
        // later title colour changes do not reach the icon; a null or blank code such as "  "
        // gives no drawable, and the icon is hidden.
        val font = if (!iconCode.isNullOrBlank()) createDrawable(context, iconCode).apply { colorFilter = PorterDuffColorFilter(title.currentTextColor, PorterDuff.Mode.SRC_IN) } else null
        icon.visibility = if (font != null) VISIBLE else GONE
        icon.setImageDrawable(font)
    }

    fun setSummaryIconDrawable(drawable: Drawable?) {
        summaryIcon.visibility = if (drawable != null) VISIBLE else GONE
        summaryIcon.setImageDrawable(drawable)
    }

    fun setSummaryIconUrl(iconUrl: String?) {
        // The view shows for any non-blank URL and hides for a null or blank one, and the URL is
        // passed to loadImage in both cases.
        summaryIcon.visibility = if (iconUrl.isNullOrBlank()) GONE else VISIBLE
        summaryIcon.loadImage(iconUrl)
    }

    fun setChevronHidden(hidden: Boolean) {
        // Works as the inverse of setChevronVisible: true hides the chevron.
        chevron.visibility = if (!hidden) VISIBLE else GONE
    }
}
