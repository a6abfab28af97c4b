/*
 * A text label with a background color, without the id that AssetLabel uses for matching.
 */
package app.norvator.tv.norvator.model.asset

import java.io.Serializable

data class UserLabel(
        val label: String,
        val backgroundColor: Int
) : Serializable
