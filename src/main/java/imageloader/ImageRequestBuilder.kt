/*
 * Wraps a Glide request whose option calls each return a builder. Every method stores that builder
 * back in request, so callers read request after applying the options.
 */
package imageloader

import android.graphics.Bitmap
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.Transformation

/** A Glide image request as the app's image options set it up. */
class ImageRequestBuilder<T>(var request: RequestBuilder<T>) {
    /** A logo is shown whole, inside the view. */
    fun scaleForLogo() {
        // Keeps the whole image visible, leaving empty space when its shape differs from the
        // view's.
        request = request.fitCenter()
    }

    /** Artwork fills the view, cropped. */
    fun scaleForArtwork() {
        request = request.centerCrop()
    }

    fun transform(vararg transformations: Transformation<Bitmap>) {
        request = request.transform(*transformations)
    }

    fun placeholder(drawable: android.graphics.drawable.Drawable?) {
        request = request.placeholder(drawable)
    }
}
