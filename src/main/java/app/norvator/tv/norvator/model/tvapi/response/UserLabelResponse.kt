/*
 * Gson-mapped user label: display text paired with a background color string.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class UserLabelResponse(
        @SerializedName("label") val label: String,
        @SerializedName("bgColor") val backgroundColor: String
)
