/*
 * Holds one environment option read by Gson from the JSON keys value and title.
 */
package app.norvator.tv.norvator.model.tvapi.upstream

import com.google.gson.annotations.SerializedName

data class UpstreamEnvironment(@SerializedName("value") val value: String, @SerializedName("title") val title: String)
