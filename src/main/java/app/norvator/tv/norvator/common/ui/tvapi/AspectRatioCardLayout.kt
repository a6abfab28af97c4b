/*
 * A card view whose size comes from an AspectRatioDelegate. The delegate is created lazily from
 * this view and its attributes and is initialized during construction. After the card measures
 * itself normally, the delegate's calculated width and height replace the measured size.
 */
package app.norvator.tv.norvator.common.ui.tvapi

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import aspectratio.AspectRatioDelegate
import aspectratio.AspectRatioView

/**
 * A [CardView] whose measured size is calculated by an [AspectRatioDelegate].
 */
open class AspectRatioCardLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : CardView(context, attrs, defStyle), AspectRatioView {

    // Lazily created delegate object
    final override val delegate by lazy { AspectRatioDelegate(this, attrs) }

    init {
        delegate.initialize()
    }

    /**
     * Forwards to the AspectRatioView default implementation.
     */
    override fun setAspectRatio(ratio: Float): AspectRatioView? = super<AspectRatioView>.setAspectRatio(ratio)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        delegate.calculateSize().run{
            setMeasuredDimension(width, height)
        }
    }
}
