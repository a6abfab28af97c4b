/*
 * Names how playback began: MANUAL, AUTOPLAY or DEEPLINK, one constant each.
 */
package app.norvator.tv.norvator.model.player

enum class PlayerStartingPoint {
    MANUAL, AUTOPLAY, DEEPLINK
}
