/*
 * Configures an image request for a cast asset: logo or artwork scaling by image type, plus
 * optional styling.
 */
package app.norvator.tv.norvator.cast

import android.graphics.drawable.Drawable
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import imageloader.ImageRequestBuilder
import overlay.OverlayColor
import transformations.CornerRadius

internal class AssetImageLoader(private val image: AssetImage?, private val withOverlay: Boolean): (ImageRequestBuilder<Drawable>) -> Unit {
    override fun invoke(loadImage: ImageRequestBuilder<Drawable>) {
        // A null image or any non-logo type falls back to artwork scaling.
        if (image?.type == AssetImageType.CHANNEL_LOGO) {
            loadImage.scaleForLogo()
        } else {
            loadImage.scaleForArtwork()
        }
        // With the overlay, corners are rounded, a dark tint is laid on top and no placeholder is
        // shown.
        if (withOverlay) {
            // 0x99000000: 60% opaque black
            loadImage.transform(CornerRadius(50), OverlayColor(-1728053248))
            loadImage.placeholder(null)
        }
    }
}
