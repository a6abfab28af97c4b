/*
 * Two purchase kinds: a rental or an outright buy.
 */
package app.norvator.tv.norvator.model.vod

enum class RentType {
    RENT, BUY
}
