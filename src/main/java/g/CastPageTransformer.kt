/*
 * Gives the pager a carousel look: the further a page is from the centre, up to one page away, the
 * smaller and fainter it is drawn.
 */
package g

import android.content.Context
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/** Shows the neighbouring channels beside the current one, smaller and fainter. */
class CastPageTransformer(context: Context) : ViewPager2.PageTransformer {
    private val offset = context.resources.displayMetrics.density * 48

    override fun transformPage(page: View, position: Float) {
        // Position 0 keeps full size and opacity, 0.5 gives scale 0.9 and alpha 0.75, and one page
        // or more away gives 0.8 and 0.5.
        val scale = 1f - 0.2f * abs(position).coerceAtMost(1f)
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = 1f - 0.5f * abs(position).coerceAtMost(1f)
        // Moves each neighbour 48 dp per page toward the centre, so it peeks in beside the current
        // page.
        page.translationX = -position * offset
    }
}
