/*
 * Kinds of network link: Wi-Fi, Ethernet, mobile, or UNKNOWN as its own constant.
 */
package app.norvator.tv.norvator.model.common

enum class ConnectionType {
    WIFI, ETHERNET, MOBILE, UNKNOWN
}
