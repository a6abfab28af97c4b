/*
 * Publishes a list of assets as an Android TV preview channel. It either creates the channel or
 * rewrites an existing one matched by its internal provider id. upsertChannel reads the current
 * channels, builds the channel with image, render and position codes packed into provider flags,
 * and inserts or updates it. It then stores the logo, may request that the channel be browsable,
 * and publishes one preview program per asset. removeChannels deletes the app's channel rows and
 * also serves as the recovery step when listing fails. Both methods are synchronized on the
 * object, so two calls never interleave.
 */
package tv.norvator.htmlapp

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.tvprovider.media.tv.ChannelLogoUtils
import androidx.tvprovider.media.tv.PreviewChannel
import androidx.tvprovider.media.tv.PreviewChannelHelper
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat
import java.io.IOException

object TvLauncherUtils {

  @Synchronized
  @Throws(IOException::class)
  fun upsertChannel(
      ctx: Context,
      id: String,
      title: String,
      imageType: String,
      renderType: String,
      position: Long,
      assets: List<app.pelvotia.Asset>
  ) {
    // If listing throws IllegalStateException, all channels are deleted and channels becomes
    // empty, so a new channel is published below. Any other exception is only logged and also
    // leads to publishing.
    val channels = try {
      PreviewChannelHelper(ctx).allChannels
    } catch (e: IllegalStateException) {
      runCatching { removeChannels(ctx) } // try to clean up
          .onFailure { Log.e("NorvatorJSBridge", "ctx.contentResolver.delete", it) }
      emptyList()
    } catch (e: Exception) {
      Log.e("NorvatorJSBridge", "PreviewChannelHelper.allChannels", e)
      emptyList()
    }

    val channelDeepLink = ctx.getString(R.string.deep_link)
    val channelLink = Uri.Builder().scheme("https").authority(channelDeepLink).build()

    // The match works because the id is stored as the internal provider id further down. Calling
    // again with the same id updates that channel instead of adding a duplicate.
    val existingChannel: PreviewChannel? = channels.firstOrNull { it.internalProviderId == id }
    val builder = if (existingChannel != null) {
      PreviewChannel.Builder(existingChannel)
    } else {
      PreviewChannel.Builder()
    }
    imageType.run {
      // Unknown codes become -1. For example, "sq" stores 5 in flag 1, while the render code goes
      // to flag 2 and position to flag 3.
      val formFactor = when (this) {
        "po" -> 2L // Portrait
        "la" -> 1L // Landscape
        "lv" -> 7L // Landscape 16:9 live video
        "cl" -> 3L // Circle 1:1
        "sq" -> 5L // Square 1:1
        "ba" -> 6L // Banner
        "bg" -> 4L // Background
        "ic" -> 8L // Icon
        "ti" -> 9L // TV
        else -> -1L
      }
      val renderType3 = when (renderType) {
        "Spotlight" -> 3L
        "Text" -> 5L
        "Highlight" -> 2L
        "Banner" -> 4L
        "Ranking" -> 6L
        else -> 1L // Regular
      }
      val imageUri =
          Uri.parse("android.resource://${ctx.packageName}/${R.drawable.default_channel}")

      val channel = builder
          .setLogo(imageUri)
          .setInternalProviderId(id) // keep editor id so we can easily update
          .setAppLinkIntentUri(channelLink)
          .setDisplayName(title)
          .setDescription(title)
          .setInternalProviderFlag1(formFactor)
          .setInternalProviderFlag2(renderType3)
          .setInternalProviderFlag3(position)
          .build()

      // Insert or update the channel in the database
      val channelId = if (existingChannel != null) {
        // The channel's existing programs are deleted first, so the assets below replace its
        // contents rather than append to them.
        ctx.contentResolver.delete(
            TvContractCompat.buildPreviewProgramsUriForChannel(existingChannel.id), null, null
        )
        PreviewChannelHelper(ctx).updatePreviewChannel(existingChannel.id, channel)
        Log.d("NorvatorJSBridge", "Updated channel ${existingChannel.id}")
        existingChannel.id
      } else {
        try {
          PreviewChannelHelper(ctx).publishChannel(channel)
              .also { Log.d("NorvatorJSBridge", "Published channel $it") }
        } catch (e: Throwable) {
          Log.e("NorvatorJSBridge", "Unable to publish channel", e)
          // If publishing fails, the method returns early, so no logo or programs are written.
          return
        }
      }

      ChannelLogoUtils.storeChannelLogo(ctx, channelId, imageUri)
      // Request browsable if no channel is browsable yet
      if (channels.all { !it.isBrowsable }) {
        TvContractCompat.requestChannelBrowsable(ctx, channelId)
      }

      // Only "po", "cl" and "la" get their own ratio. Every other code falls back to movie poster.
      val posterArtAspectRatio = when (imageType) {
        "po" -> TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_MOVIE_POSTER
        "cl" -> TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_1_1
        "la" -> TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_16_9
        else -> TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_MOVIE_POSTER
      }
      assets.forEach { asset ->
        val programDeepLink = DeepLinkUtils.create(asset.id, false, channelDeepLink)
        val program = PreviewProgram.Builder()
            .setContentId(asset.id)
            .setTitle(asset.title)
            .setPosterArtUri(Uri.parse(asset.image))
            .setPosterArtAspectRatio(posterArtAspectRatio)
            .setType(TvContractCompat.PreviewProgramColumns.TYPE_MOVIE)
            .setChannelId(channelId)
            .setIntentUri(programDeepLink)
            .build()
        // Only IllegalArgumentException is caught, so that asset is skipped and the loop
        // continues. Any other exception ends the loop and leaves the channel partly filled.
        try {
          PreviewChannelHelper(ctx).publishPreviewProgram(program)
          Log.d("NorvatorJSBridge", "Inserted program into channel: $program")
        } catch (e: IllegalArgumentException) {
          Log.e("NorvatorJSBridge", "Unable to add program: $program", e)
        }
      }
    }
  }

  @Synchronized
  fun removeChannels(ctx: Context) {
    Log.d("NorvatorJSBridge", "remove all channels")
    // The delete has no selection, so it targets every row under the channels content URI.
    ctx.contentResolver.delete(TvContractCompat.Channels.CONTENT_URI, null, null)
  }
}
