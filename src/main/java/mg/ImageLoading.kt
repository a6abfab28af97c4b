/*
 * Wraps a Glide request in one call: it loads url with the given disk cache strategy and listener,
 * then runs the block on the builder so it can add or override options before the image goes into
 * the view.
 */
package mg

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestListener

/** Loads the image at url into this view with Glide; the block adjusts the request. */
fun ImageView.loadUrlWithOptionalListener(
    url: String?,
    diskCacheStrategy: DiskCacheStrategy,
    listener: RequestListener<Drawable>?,
    block: RequestBuilder<Drawable>.() -> Unit
) {
    Glide.with(this).load(url).diskCacheStrategy(diskCacheStrategy).listener(listener).apply(block).into(this)
}
