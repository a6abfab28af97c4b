/*
 * A frame layout sized by an AspectRatioDelegate, which is built lazily from this view and its
 * attributes and initialized in init.
 */
package app.norvator.tv.norvator.common.ui.tvapi

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import aspectratio.AspectRatioDelegate
import aspectratio.AspectRatioView

/**
 * A [FrameLayout] whose measured size is calculated by an [AspectRatioDelegate].
 */
open class AspectRatioFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle), AspectRatioView {

    // Lazily created delegate object
    final override val delegate by lazy { AspectRatioDelegate(this, attrs) }

    init {
        delegate.initialize()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The frame measures itself and its children first. The delegate's result then replaces
        // only this view's measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        delegate.calculateSize().run {
            setMeasuredDimension(width, height)
        }
    }
}
