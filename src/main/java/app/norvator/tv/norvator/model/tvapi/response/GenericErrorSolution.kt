/*
 * A suggested remedy for an error: its type and label, both nullable.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class GenericErrorSolution(
    @SerializedName("type") val type: String?,
    @SerializedName("label") val label: String?
)
