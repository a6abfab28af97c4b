/*
 * A member's icon, given only as its image URL.
 */
package app.norvator.tv.norvator.model.tvapi

data class MemberIcon(val url: String)
