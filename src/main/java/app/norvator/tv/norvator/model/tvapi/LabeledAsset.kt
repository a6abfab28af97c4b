/*
 * Both labels are nullable, so an asset may show no label in either place.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel

/** An asset that shows a label (in lists and in the TV guide). */
interface LabeledAsset {
    val assetLabel: AssetLabel?
    val tvGuideAssetLabel: AssetLabel?
}
