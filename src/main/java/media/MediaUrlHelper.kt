/*
 * Decides which media URLs leave the in-app player and hands those to another app through a VIEW
 * intent.
 */
package media

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.norvator.tv.norvator.model.player.response.MediaUrl

object MediaUrlHelper {
    /** Streams the player can't play itself (neither HLS, DASH nor a progressive http(s) file) open in another app. */
    fun isExternalUrl(mediaUrl: MediaUrl): Boolean = mediaUrl.mediaType == "external" || !mediaUrl.url.startsWith("http")

    /** Opens the URL in the app that handles it, with the asset's id. */
    fun openExternalUrl(mediaUrl: MediaUrl, activity: Activity, assetId: String) {
        // The asset id goes along as the "assetId" extra.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mediaUrl.url)).putExtra("assetId", assetId))
    }
}
