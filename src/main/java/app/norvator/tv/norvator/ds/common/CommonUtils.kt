package app.norvator.tv.norvator.ds.common

import java.net.URLEncoder

object CommonUtils {
    /** Encodes a text for a URL path segment (spaces as %20). */
    @JvmStatic
    fun encodeForUrl(text: String): String = URLEncoder.encode(text, "UTF-8").replace("+", "%20")
}
