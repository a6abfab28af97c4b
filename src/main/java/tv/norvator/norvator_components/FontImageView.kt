/*
 * Displays an icon drawn from a font glyph, configured either from XML attributes (icon code, font
 * name, size, tint) or in code. applyIcon builds the drawable through fontDrawable using the
 * current iconSize, so the size has to be set before the icon is applied. Setting color redraws
 * the current icon with the font name read from XML.
 */
package tv.norvator.norvator_components

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.util.AttributeSet
import components.BaseImageView
import components.R
import components.fontDrawable

class FontImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0
) : BaseImageView(context, attrs, defStyleAttr) {

    var iconCode: String = ""
    private var xmlFontName: String? = null
    /**
     * -1 is the starting value; the setter redraws only when an icon code is set.
     */
    var color: Int = -1
        set(value) {
            field = value
            if (iconCode.isNotBlank()) applyIcon(iconCode, xmlFontName, value)
        }
    var iconSize: Int = 0
    var tint: Int = 0

    init {
        val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.FontImageView)
        try {
            iconCode = a.getString(R.styleable.FontImageView_iconCode) ?: ""
            val fontName = a.getString(R.styleable.FontImageView_fontName)
            xmlFontName = fontName
            iconSize = a.getDimensionPixelSize(R.styleable.FontImageView_iconSize, 0)
            tint = a.getColor(R.styleable.FontImageView_tint, 0)
            // A tint of 0, which is also the default when the attribute is absent, is passed as no
            // colour at all.
            applyIcon(iconCode, fontName, if (tint != 0) tint else null)
        } finally {
            a.recycle()
        }
    }

    @JvmOverloads
    fun applyIcon(iconCode: String, fontName: String? = null, iconColor: Int? = null, iconTint: ColorStateList? = null) {
        this.iconCode = iconCode
        if (iconCode.isNotBlank()) {
            setImageDrawable(fontDrawable(context, iconCode) {
                setSize(iconSize)
                setFontName(fontName)
                iconColor?.let {
                    setColor(it)
                }
                setTint(iconTint)
            })
        }
    }

    /**
     * No font name, colour or tint is passed, unlike the color setter, which reuses the XML font
     * name.
     */
    fun setFontIcon(iconCode: String){
        applyIcon(iconCode)
    }
}
