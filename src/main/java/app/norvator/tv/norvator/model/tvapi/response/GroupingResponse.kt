/*
 * Grouping name and label as Gson reads them; both may be null.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class GroupingResponse(@SerializedName("name") val name: String?, @SerializedName("label") val label: String?)
