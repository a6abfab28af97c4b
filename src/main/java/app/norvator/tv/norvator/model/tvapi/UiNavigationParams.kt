/*
 * Carries navigation parameters that Gson fills from the JSON keys named in the annotations. Every
 * field may be null, and the class is Serializable so it can be passed as a whole.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class UiNavigationParams(
    @SerializedName("name")
    val name: String?,
    @SerializedName("root")
    val root: String?,
    @SerializedName("group")
    val group: String?,
    @SerializedName("sort")
    val sort: String?,
    @SerializedName("query")
    val query: String?,
    @SerializedName("discoveryPageName")
    val discoveryPageName: String?,
) : Serializable
