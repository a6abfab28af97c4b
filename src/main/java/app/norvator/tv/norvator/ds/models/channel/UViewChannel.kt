/*
 * Builds a channel image URL by appending "_m.png"; null or empty input gives an empty string.
 */
package app.norvator.tv.norvator.ds.models.channel

object UViewChannel {

    @JvmStatic
    fun getUrlToImageForChannel(channelUrl: String?): String {
        if (channelUrl == null || channelUrl.isEmpty()) {
            return ""
        }
        val finalUrl = "$channelUrl" + "_m.png"
        return finalUrl
    }
}
