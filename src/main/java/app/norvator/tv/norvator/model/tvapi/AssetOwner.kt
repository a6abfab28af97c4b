/*
 * Holds an asset owner's id, name and list of icons.
 */
package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

data class AssetOwner(
        val id: String,
        val name: String,
        val icons: List<AssetOwnerIcon>
) : Serializable
