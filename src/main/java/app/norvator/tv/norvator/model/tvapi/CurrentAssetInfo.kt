/*
 * Serializable record of the current asset, whether it autoplays, and its optional playlist.
 */
package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

data class CurrentAssetInfo(val asset: ShortAsset, val autoPlay: Boolean, val playlist: String?): Serializable
