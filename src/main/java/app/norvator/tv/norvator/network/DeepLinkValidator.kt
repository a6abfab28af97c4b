/*
 * The scheme match is exact, so "HTTPS" fails, as does any link with an empty host.
 */
package app.norvator.tv.norvator.network

import android.net.Uri

/**
 * Accepts the links a message may open: web links (http or https) with a host.
 */
class DeepLinkValidator {
    fun isValid(uri: Uri): Boolean = (uri.scheme == "http" || uri.scheme == "https") && !uri.host.isNullOrEmpty()
}
