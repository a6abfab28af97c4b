/*
 * Holds one credit entry for an asset and is Serializable; roleLabel and character may be null.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AssetCredit(
    @SerializedName("role")
    val role: String,
    @SerializedName("roleLabel")
    val roleLabel: String?,
    @SerializedName("person")
    val person: String,
    @SerializedName("character")
    val character: String?
) : Serializable
