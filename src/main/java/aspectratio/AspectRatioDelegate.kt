/*
 * Computes a view's size from an aspect ratio. initialize reads the ratio from the view's
 * attributes, and setAspectRatio can replace it later. calculateSize then keeps the measured width
 * and derives the height.
 */
package aspectratio

import android.util.AttributeSet
import android.view.View
import com.obteria.kplus.R
import kotlin.math.roundToInt

/**
 * Sizes a view by the aspect ratio (width / height) of its "aspectRatio" attribute or of
 * setAspectRatio: the measured width stays, the height follows. A ratio of 0 keeps the measured size.
 */
class AspectRatioDelegate(private val view: View, private val attrs: AttributeSet?) {
    var ratio = 0f

    class Size(val width: Int, val height: Int)

    fun initialize() {
        /**
         * With null attrs, obtainStyledAttributes returns defaults, so the ratio stays 0.
         */
        val array = view.context.obtainStyledAttributes(attrs, R.styleable.AspectRatioView)
        ratio = array.getFloat(R.styleable.AspectRatioView_aspectRatio, 0f)
        /**
         * The TypedArray must be recycled after reading, which is why the ratio is copied out
         * first.
         */
        array.recycle()
    }

    fun calculateSize(): Size {
        val width = view.measuredWidth
        // Zero or negative means no ratio, so the measured height is kept.
        if (ratio <= 0f) return Size(width, view.measuredHeight)
        // For example, width 1280 and ratio 16/9 give 1280 / 1.7778, which is 720.
        return Size(width, (width / ratio).roundToInt())
    }
}
