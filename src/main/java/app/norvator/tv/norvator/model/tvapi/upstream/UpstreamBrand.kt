/*
 * Holds one brand option read by Gson from the JSON keys value, title and an optional upstream.
 */
package app.norvator.tv.norvator.model.tvapi.upstream

import com.google.gson.annotations.SerializedName

data class UpstreamBrand(@SerializedName("value") val value: String, @SerializedName("title") val title: String, @SerializedName("upstream") val upstream: String?)
