/*
 * A serializable label with display text, background color and the id matched against rules.
 */
package app.norvator.tv.norvator.model.asset

import java.io.Serializable

data class AssetLabel(
        val text: String,
        val backgroundColor: Int,
        val id: String
) : Serializable
