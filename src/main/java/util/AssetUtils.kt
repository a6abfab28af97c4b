/*
 * Static helpers that read display and analytics fields off a ShortAsset, mostly by checking its
 * subtype at run time. Channels and channel-bound assets give a channel id, episodes give series
 * data, and every other asset falls back to null or an empty string. The @JvmStatic marks let Java
 * callers use them as plain static methods.
 */
package util

import app.norvator.tv.norvator.model.tvapi.AssetInfo
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortAssetWithChannel
import app.norvator.tv.norvator.model.tvapi.ShortChannel

object AssetUtils {
    /** The asset's own id. */
    @JvmStatic
    fun getAssetId(asset: ShortAsset): String = asset.id

    /** The channel an asset plays on: a channel's own id, else the asset's channel id (null when it has none). */
    @JvmStatic
    fun getChannelId(asset: ShortAsset): String? = when (asset) {
        is ShortChannel -> asset.id
        is ShortAssetWithChannel -> asset.channelId
        else -> null
    }

    /** Names (actors, genres) as the asset infos of a downloaded asset, titled by the name. */
    @JvmStatic
    fun toAssetInfos(names: List<String>?): List<AssetInfo>? = names?.map { AssetInfo(it, null) }

    /** The id analytics report for the asset. */
    @JvmStatic
    fun getContentId(asset: ShortAsset): String = asset.id

    /**
     * The raw string carried by the asset's type, passed on without any mapping.
     */
    @JvmStatic
    fun getContentType(asset: ShortAsset): String = asset.type.type

    /** The series an episode belongs to, else none. */
    @JvmStatic
    fun getSeriesTitleOf(asset: ShortAsset): String? = (asset as? EpisodeAsset)?.seriesTitle

    /**
     * Null for anything but an episode asset.
     */
    @JvmStatic
    fun getProgramSeries(asset: ShortAsset): String? = (asset as? EpisodeAsset)?.seriesId

    /** An episode's season and number, as "S1 E3" (the season left out when there is none). */
    @JvmStatic
    fun getEpisodeLabel(asset: ShortAsset?): String {
        // A null or non-episode asset gives an empty label rather than null.
        val episode = asset as? EpisodeAsset ?: return ""
        // listOfNotNull drops the missing parts: season 2 with no episode gives "S2", and with
        // neither part the result is "".
        return listOfNotNull(episode.seriesSeason?.let { "S$it" }, episode.seriesEpisode?.let { "E$it" }).joinToString(" ")
    }

    /** The asset's label (its type and year, as the TV API gives them). */
    @JvmStatic
    fun getAssetLabel(asset: ShortAsset): String = asset.label.orEmpty()
}
