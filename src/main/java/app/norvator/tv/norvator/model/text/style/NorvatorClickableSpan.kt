/*
 * Adapts a no-argument lambda to ClickableSpan, so a click on the spanned text runs it.
 */
package app.norvator.tv.norvator.model.text.style

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/** A tappable part of a text that runs the action; drawn in the link colour, not underlined. */
class NorvatorClickableSpan(private val onClick: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) = onClick()

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Set after super, which turns underlining on, so that false is what sticks.
        ds.isUnderlineText = false
    }
}
