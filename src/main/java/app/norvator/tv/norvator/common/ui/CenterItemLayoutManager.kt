/*
 * Linear layout manager that reports its own padding instead of the RecyclerView's. The
 * constructor padding applies to both ends of the scroll axis only, and the cross axis always
 * reports zero.
 */
package app.norvator.tv.norvator.common.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CenterItemLayoutManager
constructor(
    context: Context,
    orientation: Int,
    padding: Int = 0,
) : LinearLayoutManager(context, orientation, false) {

    // Public so callers can change the top and bottom padding after construction; for a horizontal
    // manager it starts at zero.
    var verticalPadding = 0
    private var horizontalPadding = 0

    init {
        when (orientation) {
            RecyclerView.HORIZONTAL -> {
                horizontalPadding = padding
            }
            RecyclerView.VERTICAL -> {
                verticalPadding = padding
            }
        }
    }

    override fun getPaddingBottom(): Int {
        return verticalPadding
    }

    override fun getPaddingLeft(): Int {
        return horizontalPadding
    }

    override fun getPaddingRight(): Int {
        return horizontalPadding
    }

    override fun getPaddingTop(): Int {
        return verticalPadding
    }
}
