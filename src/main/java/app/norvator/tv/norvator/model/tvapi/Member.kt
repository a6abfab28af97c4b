/*
 * Editable member profile; clone builds a copy with its own MemberIcon, so the copy does not share
 * the original's icon object.
 */
package app.norvator.tv.norvator.model.tvapi

data class Member(
    val id: String,
    var name: String,
    var label: String?,
    var kids: Boolean,
    var icon: MemberIcon
) {
    fun clone() = Member(id, name, label, kids, MemberIcon(icon.url))
}
