/*
 * Wraps one image view in a frame and, once a remote image is ready, resizes that image to fit
 * inside the frame's width, treated as a circle's diameter. loadImage passes the URL and a
 * listener to a loading helper. The listener's ready callback sends the drawable's intrinsic size
 * to the scaling math. The inner view is looked up only after inflation finishes, so earlier calls
 * do nothing.
 */
package app.norvator.tv.norvator.ds.glide.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.obteria.kplus.R
import mg.loadUrlWithOptionalListener
import com.bumptech.glide.request.target.Target
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

class CircularImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private var mainImage: AppCompatImageView? = null

    init {
        inflate(context, R.layout.circular_image_view, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        mainImage = findViewById(R.id.main_image)
    }

    private val glideRequestListener =
        object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets the loader go on to handle the failure itself.
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                resource?.let {
                    fitImageToCircle(it.intrinsicWidth, it.intrinsicHeight)
                }
                // Returning false lets the loader still place the drawable into the target after
                // the size change.
                return false
            }
        }

    // Scales the image so that its diagonal fits inside the circle, reduced to 75%
    private fun fitImageToCircle(width: Int, height: Int) {
        // Example: a 200 px wide frame and a 300x400 drawable give a diagonal of 500 and a scale
        // of 0.4, so the image becomes 90x120.
        val diameter = inscribedRectangleDiameter
        val diagonalLength = diagonalLength(width, height)
        val scale = diameter.toFloat() / diagonalLength
        val newWidth = (width * scale * .75).roundToInt()
        val newHeight = (height * scale * .75).roundToInt()

        setMainImageSize(newWidth, newHeight)
    }

    private fun diagonalLength(width: Int, height: Int): Int {
        return sqrt((width.toDouble().pow(2.0)) + (height.toDouble().pow(2.0))).toInt()
    }

    private fun setMainImageSize(width: Int, height: Int) {
        // Changes the existing layout parameters in place; if the inner view has none, only a
        // layout pass is requested.
        mainImage?.let {
            it.requestLayout()
            it.layoutParams?.width = width
            it.layoutParams?.height = height
        }
    }

    private val inscribedRectangleDiameter: Int
        get() {
            // This is the frame's current laid-out width, which is 0 before measuring, and that
            // scales the image to 0x0.
            return width
        }

    fun loadImage(
        url: String?,
        diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.ALL,
        block: RequestBuilder<Drawable>.() -> Unit = {},
    ) {
        // Does nothing while the inner image view has not been found.
        mainImage?.let {
            it.loadUrlWithOptionalListener(
                url,
                diskCacheStrategy,
                glideRequestListener,
                block,
            )
        }
    }
}
