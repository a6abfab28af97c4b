/*
 * Turns an icon-font glyph code into a drawable that draws that one character centred in its
 * bounds.
 */
package icons

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * The code is parsed as hex, so e955 becomes code point 0xE955, and text that isn't hex throws
 * NumberFormatException. The icon is 24 dp square, which is 72 px at density 3.
 */
object FontIconUtils {
    /** An icon of the app's icon font by its glyph code (hex, e.g. "e955"), drawn in the text colour. */
    fun getIconDrawable(context: Context, code: String): Drawable = GlyphDrawable(
        String(Character.toChars(code.toInt(16))),
        (24 * context.resources.displayMetrics.density).toInt()
    )

    private class GlyphDrawable(private val glyph: String, private val size: Int) : Drawable() {
        // Drawn dark grey unless a color filter tints it; the text size equals the icon size.
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.DKGRAY
            textAlign = Paint.Align.CENTER
            textSize = size.toFloat()
        }

        override fun draw(canvas: Canvas) {
            val b = bounds
            // ascent is negative, so the baseline drops below the centre by half the glyph's
            // height: ascent -56 and descent 16 place it 20 px below the centre.
            canvas.drawText(glyph, b.exactCenterX(), b.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint)
        }

        override fun getIntrinsicWidth() = size
        override fun getIntrinsicHeight() = size
        override fun setAlpha(alpha: Int) { paint.alpha = alpha }
        override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
