/*
 * The broadcasting channel's id and title; both may be null.
 */
package app.norvator.tv.norvator.model.tvapi

/** An asset broadcast on a channel. */
interface ShortAssetWithChannel {
    val channelId: String?
    val channelTitle: String?
}
