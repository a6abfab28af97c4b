/*
 * An image view made clickable and focusable, with a ripple background, that loads an avatar from
 * a URL cropped to a circle.
 */
package app.norvator.tv.norvator.tvapi.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.obteria.kplus.R
import images.loadImage

class MemberAvatar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    androidx.appcompat.widget.AppCompatImageView(context, attrs) {

    init {
        isClickable = true
        isFocusable = true
        background = ContextCompat.getDrawable(context, R.drawable.ripple_member_avatar)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    fun setAvatar(url: String) {
        // The circle crop is set inside the load request's options block.
        loadImage(url) {
            circleCrop()
        }
    }
}
