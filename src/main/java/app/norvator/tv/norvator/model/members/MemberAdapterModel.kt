/*
 * Bundles the member list, the selected member's id, a member-count limit and display strings into
 * one immutable value.
 */
package app.norvator.tv.norvator.model.members

import app.norvator.tv.norvator.model.tvapi.Member

data class MemberAdapterModel(
    val members: List<Member>,
    val selectedMemberId: String,
    val defaultMemberName: String,
    val maxMemberCount: Int,
    val editMemberText: String,
    val addMemberText: String,
    val whoIsWatchingText: String
)
