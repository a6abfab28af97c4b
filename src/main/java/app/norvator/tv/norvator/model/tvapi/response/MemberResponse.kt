/*
 * Describes one member parsed from JSON: id, name and icon are required strings, label may be
 * null, and kids is a boolean.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class MemberResponse(
    @SerializedName("id")
    val id: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("label")
    val label: String?,

    @SerializedName("kids")
    val kids: Boolean,

    @SerializedName("icon")
    val icon: String
)
