/*
 * A Glide transformation that draws the source bitmap into a pooled bitmap of the same size and
 * fills it with the colour on top. Its cache key, equals and hashCode all depend on the colour
 * alone, so requests with the same colour share cached results and different colours do not.
 */
package overlay

import android.graphics.Bitmap
import android.graphics.Canvas
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Lays the colour (ARGB, usually see-through) over the whole image. */
class OverlayColor(private val color: Int) : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The result keeps the source's size, not outWidth and outHeight; a source with no config
        // falls back to ARGB_8888.
        val result = pool.get(toTransform.width, toTransform.height, toTransform.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(toTransform, 0f, 0f, null)
        // drawColor blends over what is drawn, so the colour's alpha decides how much of the image
        // shows, e.g. 0x80000000 darkens it by about half.
        canvas.drawColor(color)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The class name plus the colour makes the disk cache key, e.g. opaque black, -16777216,
        // gives overlay.OverlayColor-16777216.
        messageDigest.update("overlay.OverlayColor$color".toByteArray())
    }

    override fun equals(other: Any?) = other is OverlayColor && other.color == color

    override fun hashCode() = color
}
