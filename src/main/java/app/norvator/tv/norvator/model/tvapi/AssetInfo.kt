/*
 * Holds an optional title and label for an asset.
 */
package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

data class AssetInfo(
        val title: String?,
        val label: String?
) : Serializable
