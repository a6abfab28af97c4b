/*
 * Loads an image address into a view with Glide; a blank address clears the view and cancels any
 * load still pending for it.
 */
package extensions

import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads the image at the address into the view (clears it when there is none). */
fun ImageView.loadImage(url: String?) {
    if (url.isNullOrBlank()) Glide.with(this).clear(this) else Glide.with(this).load(url).into(this)
}
