/*
 * Extension helpers for TV API assets. Id and channel come from AssetUtils, and a missing title
 * becomes an empty name. typeLabel joins whichever episode parts exist, so season 2 with no number
 * gives "S2". ratingBuilder turns rating categories into sized, bracketed marks.
 */
package assetutils

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.VodAsset
import util.AssetUtils

fun ShortAsset.assetId(): String = AssetUtils.getAssetId(this)

/**
 * A null title gives an empty string, never null.
 */
fun ShortAsset.assetName(): String = title.orEmpty()

fun ShortAsset.channelId(): String? = AssetUtils.getChannelId(this)

/** The asset's own label (a programme's time and channel, an episode's numbers, ...), empty when it has none. */
suspend fun fetchLabel(asset: ShortAsset): String = asset.label.orEmpty()

/** An episode's season and number ("S2 E5"), empty for other assets. */
fun typeLabel(asset: ShortAsset?): String = (asset as? EpisodeAsset)?.let { episode ->
    listOfNotNull(episode.seriesSeason?.let { "S$it" }, episode.seriesEpisode?.let { "E$it" }).joinToString(" ")
}.orEmpty()

/** Who rated the asset: its owner for a VOD, none for others. */
fun ratingSource(asset: ShortAsset): String? = (asset as? VodAsset)?.owner

/** The rating categories as bracketed marks (with their source first), null when there are none. */
fun Context.ratingBuilder(categories: List<String>?, source: String?, iconSize: Int): SpannableStringBuilder? {
    // Null or empty categories give null rather than an empty builder.
    if (categories.isNullOrEmpty()) return null
    val builder = SpannableStringBuilder()
    // The source is written once, before the first category, followed by a space.
    source?.let { builder.append(it).append(' ') }
    categories.forEach { category ->
        val start = builder.length
        builder.append("[").append(category).append("] ")
        // The span covers the bracketed mark and its trailing space. With source "Owner" and
        // categories ["13+"], the text is "Owner [13+] " and only "[13+] " is sized to iconSize
        // pixels.
        builder.setSpan(AbsoluteSizeSpan(iconSize), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return builder
}
