/*
 * Wraps the JSON array under key icons as MemberIconResponse items.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class MemberIconsListResponse(
    @SerializedName("icons")
    val icons: List<MemberIconResponse>
)
