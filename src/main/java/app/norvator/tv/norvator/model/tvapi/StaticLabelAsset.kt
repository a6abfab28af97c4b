/*
 * Two flags, live and highlighted, that the choice of live label reads.
 */
package app.norvator.tv.norvator.model.tvapi

/** The flags the live labels are chosen from. */
interface StaticLabelAsset {
    val isLive: Boolean
    val isHighlighted: Boolean
}
