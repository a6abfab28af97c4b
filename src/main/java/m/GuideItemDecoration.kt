/*
 * Draws a divider of one density-independent pixel in the divider colour at the top edge of every
 * child the RecyclerView has laid out, from the left padding to the right padding.
 */
package m

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obteria.kplus.R

/** A thin line above each programme of a guide column. */
class GuideItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.tvpin_divider)
        // The stroke width equals the screen density, so the line is one dp thick: 2 px at density
        // 2.0.
        strokeWidth = context.resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Only the children currently attached get a line, including partly visible ones. onDraw
        // paints under the items.
        for (i in 0 until parent.childCount) {
            val top = parent.getChildAt(i).top.toFloat()
            canvas.drawLine(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top, paint)
        }
    }
}
