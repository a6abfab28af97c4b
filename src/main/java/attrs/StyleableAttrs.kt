package attrs

import com.obteria.kplus.R

/** The attribute arrays that views read by index. */
object StyleableAttrs {
    /** badgeSummary, iconCode, label, showChevron, showDivider, subtitle, summary, title (by index). */
    @JvmField
    val SettingsItemView: IntArray = R.styleable.SettingsItemView
}
