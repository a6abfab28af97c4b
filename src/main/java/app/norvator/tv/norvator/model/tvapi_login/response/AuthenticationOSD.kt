/*
 * Gson-mapped, Serializable pair of optional title and description texts held by a Link.
 */
package app.norvator.tv.norvator.model.tvapi_login.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AuthenticationOSD(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("description")
    val description: String? = null
) : Serializable
