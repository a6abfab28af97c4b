/*
 * Loads a url into this view through Glide, letting the caller chain request options before the
 * load starts; by default the request is left unchanged.
 */
package images

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

/** Loads the image at the address into this view, with the request's options (e.g. circleCrop). */
fun ImageView.loadImage(url: String, options: RequestBuilder<Drawable>.() -> RequestBuilder<Drawable> = { this }) {
    Glide.with(this).load(url).options().into(this)
}
