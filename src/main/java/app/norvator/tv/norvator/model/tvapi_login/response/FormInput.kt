/*
 * A login form input: its name and a prefix, both nullable, and Serializable.
 */
package app.norvator.tv.norvator.model.tvapi_login.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FormInput(
    @SerializedName("name") val name: String?,
    @SerializedName("prefix") val prefix: String?
) : Serializable
