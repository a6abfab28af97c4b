/*
 * Answers the preview seek bar's requests for a frame by clearing the preview image, so no picture
 * is shown while scrubbing.
 */
package o3

import android.content.Context
import android.widget.ImageView
import com.github.rubensousa.previewseekbar.PreviewLoader

/** The scrub preview: the stream has no thumbnails, so the preview image is cleared. */
class ThumbnailPreviewLoader(private val context: Context, private val imageView: ImageView) : PreviewLoader {
    override fun loadPreview(currentPosition: Long, max: Long) {
        // Runs for every position, so an image set elsewhere is cleared on the next scrub move.
        imageView.setImageDrawable(null)
    }
}
