/*
 * Builds a Glide request for a url, lets a supplied option function adjust it through
 * ImageRequestBuilder, then loads it into the view.
 */
package g0

import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.norvator.tv.norvator.cast.AssetImageLoader
import app.norvator.tv.norvator.model.tvapi.AssetImage
import com.bumptech.glide.Glide
import imageloader.ImageRequestBuilder

object ImageLoader {
    /** Loads the image at the url into the view (nothing for no url), with the request's options. */
    fun loadImage(imageView: ImageView, url: String?, transformation: () -> (ImageRequestBuilder<Drawable>) -> Unit) {
        if (url == null) {
            imageView.setImageDrawable(null)
            return
        }
        val builder = ImageRequestBuilder(Glide.with(imageView).load(url))
        // transformation is a factory: calling it returns the option function, which then edits
        // the builder and may replace its request.
        transformation()(builder)
        // Started last, so every option set above applies to the load.
        builder.request.into(imageView)
    }

    /** The options of an asset's image: logo or artwork scaling, and the dark rounded overlay. */
    fun assetTransformation(image: AssetImage?, withOverlay: Boolean): (ImageRequestBuilder<Drawable>) -> Unit =
        AssetImageLoader(image, withOverlay)
}
