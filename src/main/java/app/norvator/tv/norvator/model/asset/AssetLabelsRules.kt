/*
 * Chooses at most one label for an asset from a configured list, based on live or highlight state,
 * VOD flags and the user's entitlements. Each public getMatchingLabel overload first drops ignored
 * ids; pickAssetLabel then asks the EPG, VOD and entitlement helpers for the first fitting
 * candidate each. The winner is whichever of those picks comes earliest in the configured list, so
 * list order sets priority. Labels whose ids no helper handles are never chosen by matching, but
 * getSpecificLabel can still fetch them by id.
 */
package app.norvator.tv.norvator.model.asset

import app.norvator.tv.norvator.model.entitlements.UserEntitlements
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.StaticLabelAsset
import app.norvator.tv.norvator.model.tvapi.VODLabelAsset
import app.norvator.tv.norvator.model.utils.getCurrentTvApiTime

data class AssetLabelsRules(
    val labels: List<AssetLabel> = emptyList(),
    private val userEntitlements: UserEntitlements = UserEntitlements()
) {
    /**
     * Ids compared exactly, case included, against AssetLabel.id.
     */
    companion object {
        const val ID_CURRENT = "current"
        const val ID_FREE = "free"
        const val ID_GET_NOW = "getnow"
        const val ID_HIGHLIGHT = "highlight"
        const val ID_LAST_CHANCE = "lastChance"
        const val ID_LIVE = "live"
        const val ID_NEWLY_ADDED = "newlyAdded"
        const val ID_NEW_EPISODES = "newEpisodes"
        const val ID_PROMO = "promo"
    }

    /**
     * Lets a helper add its pick only when it found one, so persIds never holds null.
     */
    private fun <T> ArrayList<T>.addIfNotNull(element: T?) {
        if (element != null) add(element)
    }

    /**
     * Returns the first candidate that is a live label while isLive holds, or a highlight label
     * while isHighlighted holds; for example, candidates [highlight, live] with both flags true
     * give highlight.
     */
    private fun getEpgSpecificLabel(
        isLive: Boolean,
        isHighlighted: Boolean,
        candidates: List<AssetLabel>
    ): AssetLabel? {
        for (label in candidates) {
            val skip = when (label.id) {
                ID_LIVE -> !isLive
                ID_HIGHLIGHT -> !isHighlighted
                else -> true
            }
            if (!skip) return label
        }
        return null
    }

    private fun getEntitlementLabel(
        assetId: String,
        deals: List<AssetDeal>?,
        candidates: List<AssetLabel>
    ): AssetLabel? {
        // Entitlement state is read once, before the loop, and shared by every candidate check.
        val isEntitledToPlay = userEntitlements.isEntitledToPlay(assetId, deals)
        val isPaying = userEntitlements.isPaying
        for (label in candidates) {
            val skip = when (label.id) {
                // A free label fits a user who is entitled to play and is either a demo user or
                // not paying; a get-now label fits a paying user who is not entitled to this
                // asset.
                ID_FREE -> (!userEntitlements.isDemo && isPaying) || !isEntitledToPlay
                ID_GET_NOW -> !isPaying || isEntitledToPlay
                else -> true
            }
            if (!skip) return label
        }
        return null
    }

    /**
     * Returns the first candidate whose VOD flag is set; for example, [promo, newlyAdded] with
     * only isNewlyAdded true gives newlyAdded.
     */
    private fun getVodSpecificLabel(
        isPromo: Boolean,
        isNewlyAdded: Boolean,
        isNewEpisodes: Boolean,
        isLastChance: Boolean,
        candidates: List<AssetLabel>
    ): AssetLabel? {
        for (label in candidates) {
            val mustHave = when (label.id) {
                ID_NEWLY_ADDED -> isNewlyAdded
                ID_PROMO -> isPromo
                ID_NEW_EPISODES -> isNewEpisodes
                ID_LAST_CHANCE -> isLastChance
                else -> false
            }
            if (mustHave) return label
        }
        return null
    }

    /**
     * Each helper adds at most one pick; the EPG check runs only for EPG and EPG_SERIES types, and
     * this overload has no VOD check.
     */
    private fun pickAssetLabel(
        assetId: String,
        assetType: AssetType,
        deals: List<AssetDeal>?,
        isLive: Boolean,
        isHighlighted: Boolean,
        candidates: List<AssetLabel>
    ): AssetLabel? {
        val persIds = ArrayList<AssetLabel>()
        if (assetType == AssetType.EPG || assetType == AssetType.EPG_SERIES) {
            persIds.addIfNotNull(getEpgSpecificLabel(isLive, isHighlighted, candidates))
        }
        persIds.addIfNotNull(getEntitlementLabel(assetId, deals, candidates))
        // Priority comes from list order, not helper order: with candidates [getnow, live], a live
        // EPG asset and a paying, unentitled user, both labels are picked and getnow wins.
        return candidates.firstOrNull { persIds.contains(it) }
    }

    private fun pickAssetLabel(
        asset: ShortAsset,
        candidates: List<AssetLabel>
    ): AssetLabel? {
        // A past asset whose end time is before the current TV API time counts as elapsed, which
        // suppresses its live label.
        val isElapsed = asset is PastAsset && asset.endTime < getCurrentTvApiTime()
        val persIds = ArrayList<AssetLabel>()
        // The type checks are independent, so an asset that is both a StaticLabelAsset and a
        // VODLabelAsset has both picks competing.
        if (asset is StaticLabelAsset) {
            persIds.addIfNotNull(
                getEpgSpecificLabel(
                    asset.isLive && !isElapsed,
                    asset.isHighlighted, candidates
                )
            )
        }
        if (asset is VODLabelAsset) {
            persIds.addIfNotNull(
                getVodSpecificLabel(
                    asset.isPromo, asset.isNewlyAdded,
                    asset.isNewEpisodes, asset.isLastChance, candidates
                )
            )
        }
        persIds.addIfNotNull(getEntitlementLabel(asset, candidates))
        return candidates.firstOrNull { persIds.contains(it) }
    }

    private fun getEntitlementLabel(asset: ShortAsset, candidates: List<AssetLabel>): AssetLabel? {
        return getEntitlementLabel(asset.id, asset.deals, candidates)
    }

    /**
     * Looks up by id alone, with no asset or entitlement rules; returns the first such label, or
     * null.
     */
    fun getSpecificLabel(
        labelId: String
    ): AssetLabel? {
        return labels.firstOrNull { it.id == labelId }
    }

    fun getMatchingLabel(
        assetId: String,
        assetType: AssetType,
        deals: List<AssetDeal>?,
        isLive: Boolean,
        isHighlighted: Boolean,
        ignoredLabelIds: List<String> = emptyList()
    ): AssetLabel? {
        // Ignored ids are removed before any rule runs; if nothing is left, the method returns
        // null without consulting entitlements.
        val candidates = labels.filter { !ignoredLabelIds.contains(it.id) }
        if (candidates.isEmpty()) return null
        return pickAssetLabel(assetId, assetType, deals, isLive, isHighlighted, candidates)
    }

    fun getMatchingLabel(
        asset: ShortAsset,
        ignoredLabelIds: List<String> = emptyList()
    ): AssetLabel? {
        val candidates = labels.filter { !ignoredLabelIds.contains(it.id) }
        if (candidates.isEmpty()) return null
        return pickAssetLabel(asset, candidates)
    }
}
