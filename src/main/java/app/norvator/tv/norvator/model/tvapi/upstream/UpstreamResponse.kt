/*
 * Gson target for the upstream reply, pairing the list of brand options with the list of
 * environment options.
 */
package app.norvator.tv.norvator.model.tvapi.upstream

import com.google.gson.annotations.SerializedName

data class UpstreamResponse(@SerializedName("brand") val brand: List<UpstreamBrand>, @SerializedName("environment") val environment: List<UpstreamEnvironment>)
