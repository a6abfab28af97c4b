/*
 * Loads a url into an image view through Glide; a null url clears the view, so a recycled view
 * never keeps an older image.
 */
package g0

import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads the image at the url into the view (nothing for no url). */
fun ImageView.load(url: String?) {
    if (url == null) setImageDrawable(null) else Glide.with(this).load(url).into(this)
}
