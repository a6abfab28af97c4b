/*
 * Optional query parameters, all null by default; Gson by default leaves null fields out when
 * writing JSON.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

data class Params(
    @SerializedName("actor") val actor: Actor? = null,
    @SerializedName("label") val label: String? = null,
    @SerializedName("choices") val choices: List<String>? = null,
    @SerializedName("timeout") val timeout: Int? = null
)
