/*
 * Holds navigation asset query parameters that Gson reads from JSON; every one is nullable.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills assetId from the JSON key "id"; the other keys match their property names.
 */
data class NavAssetsParams(
    @SerializedName("name") val name: String?,
    @SerializedName("root") val root: String?,
    @SerializedName("sort") val sort: String?,
    @SerializedName("group") val group: String?,
    @SerializedName("query") val query: String?,
    @SerializedName("id") val assetId: String?
) : Serializable
