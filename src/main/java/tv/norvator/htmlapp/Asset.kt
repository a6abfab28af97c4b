/*
 * Wraps one asset's title, poster image and deep link, and turns it into a movie-type preview
 * program row for the given launcher channel. The image's ratio and parsed URL become the poster
 * art, and the deep link becomes the row's intent.
 */
package tv.norvator.htmlapp

import android.net.Uri

import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat

class Asset(
    private val title: String,
    private val image: AssetImage,
    private val deeplink: Uri
) {
    fun toPreviewProgram(channelId: Long): PreviewProgram {
        return PreviewProgram.Builder()
            .setChannelId(channelId)
            .setType(TvContractCompat.PreviewProgramColumns.TYPE_MOVIE)
            .setTitle(title)
            .setPosterArtAspectRatio(image.ratio)
            .setPosterArtUri(Uri.parse(image.url))
            .setIntentUri(deeplink)
            .build()
    }
}
