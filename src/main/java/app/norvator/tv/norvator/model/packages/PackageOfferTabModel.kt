/*
 * Pairs a tab's name with its list of short assets, serializable together.
 */
package app.norvator.tv.norvator.model.packages

import app.norvator.tv.norvator.model.tvapi.ShortAsset

import java.io.Serializable

data class PackageOfferTabModel(
    val tabName: String,
    val content: List<ShortAsset>
) : Serializable
