/*
 * Wraps a single nullable age value that Gson reads from the "age" key.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class AssetGroupAccessResponse(
    @SerializedName("age")
    val age: Int?
)
