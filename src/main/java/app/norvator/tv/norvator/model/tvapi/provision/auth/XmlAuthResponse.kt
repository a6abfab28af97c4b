/*
 * Plain holder, without Gson annotations, for a nullable token, state and message.
 */
package app.norvator.tv.norvator.model.tvapi.provision.auth

data class XmlAuthResponse(
    val m7sSSOToken: String?,
    val response: XmlAuthResponseState?,
    val message: String?,
)
