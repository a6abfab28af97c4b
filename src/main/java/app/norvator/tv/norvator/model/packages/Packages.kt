/*
 * Gson fills this from JSON with capitalised keys such as GroupList and StatusCode, and every
 * property is nullable, so any missing key reads as null.
 */
package app.norvator.tv.norvator.model.packages

import com.google.gson.annotations.SerializedName

data class Packages(
    @SerializedName("GroupList")
    val packages: List<PackageData>?,
    @SerializedName("Status")
    val status: Int?,
    @SerializedName("StatusCode")
    val statusCode: Int?,
    @SerializedName("Message")
    val message: String?,
    @SerializedName("Description")
    val description: String?
)
