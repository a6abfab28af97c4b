/*
 * Draws a single glyph centred in its bounds with an optional icon font, sized by setSize and
 * coloured either directly or by a tint that follows the drawable's state. fontDrawable turns a
 * hex code into that glyph and then applies the setup block.
 */
package components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable

/** An icon drawn as one glyph of an icon font (from assets `fonts/<name>`, else the default face). */
class FontDrawable(private val context: Context, private val glyph: String) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textAlign = Paint.Align.CENTER }
    private var size = 0
    private var tintColors: ColorStateList? = null

    fun setSize(size: Int) {
        this.size = size
        paint.textSize = size.toFloat()
        invalidateSelf()
    }

    fun setFontName(name: String?) {
        if (name == null) return
        // A null name keeps the current face, and a font that fails to load falls back to the
        // default face.
        paint.typeface = runCatching { Typeface.createFromAsset(context.assets, "fonts/$name") }.getOrDefault(Typeface.DEFAULT)
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidateSelf()
    }

    fun setTint(tint: ColorStateList?) {
        tintColors = tint
        // The tint is resolved against the current state at once, and onStateChange repeats that
        // on every state change, so a later setColor lasts only until the next change.
        tint?.let { paint.color = it.getColorForState(state, it.defaultColor) }
        invalidateSelf()
    }

    override fun isStateful(): Boolean = tintColors?.isStateful == true

    override fun onStateChange(state: IntArray): Boolean {
        val tint = tintColors ?: return false
        paint.color = tint.getColorForState(state, tint.defaultColor)
        return true
    }

    override fun draw(canvas: Canvas) {
        // A text size that is not positive is replaced by the bounds' height, so the glyph fills
        // the drawable.
        if (paint.textSize <= 0f) paint.textSize = bounds.height().toFloat()
        // The baseline is moved by half of ascent plus descent: with ascent -40 and descent 10 it
        // sits 15 px below the centre, which centres the glyph vertically.
        canvas.drawText(glyph, bounds.exactCenterX(), bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint)
    }

    /**
     * The intrinsic size is 0 until setSize is called.
     */
    override fun getIntrinsicWidth(): Int = size

    override fun getIntrinsicHeight(): Int = size

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}

/** The icon with that code (a hex code point) set up by the block. */
fun fontDrawable(context: Context, iconCode: String, setup: FontDrawable.() -> Unit): FontDrawable {
    // A hex code such as "e900" becomes the single character U+E900; text that is not hex, such as
    // "play", is drawn as given.
    val glyph = iconCode.toIntOrNull(16)?.let { String(Character.toChars(it)) } ?: iconCode
    return FontDrawable(context, glyph).apply(setup)
}
