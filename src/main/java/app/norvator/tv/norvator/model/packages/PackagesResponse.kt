/*
 * Outer response envelope: Gson reads the Packages payload from the customData key, and statusCode
 * here is a String, unlike the Int in Packages.
 */
package app.norvator.tv.norvator.model.packages

import com.google.gson.annotations.SerializedName

data class PackagesResponse(
    @SerializedName("result")
    val result: String?,
    @SerializedName("customData")
    val packagesData: Packages?,
    @SerializedName("statusCode")
    val statusCode: String?,
    @SerializedName("label")
    val label: String?
)
