/*
 * Shows a fixed prefix before the typed text by widening the left padding and drawing the prefix
 * in that space.
 */
package app.norvator.tv.norvator.tvapi.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

/**
 * A text field with a fixed prefix (a phone number's country code) drawn before what is typed; the
 * prefix is not part of the text.
 */
class PrefixEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextInputEditText(context, attrs) {

    private var prefix = ""
    /**
     * -1 until the first setPrefix() call, which records the original left padding once. Later
     * prefixes are therefore added to the original value and do not stack: with a base of 16 and a
     * 30 px prefix the padding is 46, and a 20 px prefix then gives 36.
     */
    private var basePadding = -1

    fun setPrefix(prefix: String) {
        if (basePadding < 0) basePadding = paddingLeft
        this.prefix = prefix
        setPadding(basePadding + paint.measureText(prefix).toInt(), paddingTop, paddingRight, paddingBottom)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn on the first line's baseline, which getLineBounds returns, with scrollX added so
        // the prefix stays at the left edge while the text scrolls.
        if (prefix.isNotEmpty()) canvas.drawText(prefix, basePadding.toFloat() + scrollX, getLineBounds(0, null).toFloat(), paint)
    }
}
