/*
 * Parses the members array together with the integer maxMembers sent alongside it.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class MemberListResponse(
    @SerializedName("members")
    val members: List<MemberResponse>,

    @SerializedName("maxMembers")
    val maxMembers: Int,
)
