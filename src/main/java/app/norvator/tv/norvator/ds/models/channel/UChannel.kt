/*
 * Static channel helpers that join station ids into a '!'-separated string, build icon URLs from a
 * base URL plus an encoded title, and decode flags packed into a langStationId.
 */
package app.norvator.tv.norvator.ds.models.channel

import app.norvator.tv.norvator.ds.common.CommonUtils
import data.DataProvider
import app.norvator.tv.norvator.model.channel.Channel

object UChannel {

    @JvmStatic
    fun getStationIds(channels: List<Channel>): String {
        val ids = StringBuilder()
        channels.forEach { ch ->
            var idString = "" + ch.langStationId
            // ignore ch if has invalid id
            if (idString.isNotEmpty() && idString != "-1") {
                // ids are separated by '!'
                ids.append(idString).append('!')
            }
        }
        if (ids.isNotEmpty()) {
            // Drops the trailing '!', so ids [12, -1, 7] yield "12!7", and having no valid ids
            // yields an empty string.
            ids.deleteCharAt(ids.length - 1)
            return ids.toString()
        }
        return ""
    }


    @JvmStatic
    fun buildChannelIconUrl(url: String, channelTitle: String) =
        url.getByAppendingSingleSlash() + CommonUtils.encodeForUrl(channelTitle)

    @JvmStatic
    fun buildChannelIconUrl(dp: DataProvider, channelTitle: String): String {
        val url = dp.settings().channelIconBaseUrl()
        return buildChannelIconUrl(url, channelTitle)
    }

    @JvmStatic
    fun stationIdFromLangStationId(langStationId: Long): Int {
        return if (!isLangStation(langStationId)) {
            langStationId.toInt()
        } else ((langStationId shr 6) and 0x0000FFFFL).toInt()
    }

    @JvmStatic
    fun isPinProtected(langStationId: Long): Boolean {
        val mask = 0x1L shl 8
        return langStationId and mask != 0L
    }

    @JvmStatic
    fun isLangStation(langStationId: Long): Boolean {
        // Any set bit at position 22 or above marks a lang station; negative values never count,
        // since the arithmetic shift keeps them negative.
        return langStationId shr 22 > 0
    }

    @JvmStatic
    fun canUserPlayIt(channel: Channel?) = if (channel == null) false
    else channel.canUserPlayIt

}
