/*
 * Four independent flags; more than one may be true at once.
 */
package app.norvator.tv.norvator.model.tvapi

/** The flags the on-demand labels are chosen from. */
interface VODLabelAsset {
    val isPromo: Boolean
    val isNewlyAdded: Boolean
    val isNewEpisodes: Boolean
    val isLastChance: Boolean
}
