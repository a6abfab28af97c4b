/*
 * Lets a view change its delegate's ratio and ask for a new layout.
 */
package aspectratio

import android.view.View

/** A view whose height follows its width by an aspect ratio (width / height) kept by its delegate. */
interface AspectRatioView {
    val delegate: AspectRatioDelegate

    /**
     * Returns this for chaining. requestLayout is called only when the implementer really is a
     * View.
     */
    fun setAspectRatio(ratio: Float): AspectRatioView? {
        delegate.ratio = ratio
        (this as? View)?.requestLayout()
        return this
    }
}
