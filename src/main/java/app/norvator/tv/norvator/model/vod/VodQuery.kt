/*
 * Immutable label, query and asset id, Serializable so it can be passed in a Bundle.
 */
package app.norvator.tv.norvator.model.vod

import java.io.Serializable

data class VodQuery(val label: String, val query: String, val assetId: String) : Serializable
