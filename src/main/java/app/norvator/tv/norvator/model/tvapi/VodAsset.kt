/*
 * owner is read-only, while assetOwner is a var and can be reassigned.
 */
package app.norvator.tv.norvator.model.tvapi

/** An on-demand asset, offered by an owner (content provider). */
interface VodAsset {
    val owner: String?
    var assetOwner: AssetOwner?
}
