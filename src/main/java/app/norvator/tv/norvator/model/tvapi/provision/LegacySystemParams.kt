/*
 * The base URL for channel icons; null when the JSON omits it.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

data class LegacySystemParams(@SerializedName("channelIconBaseUrl") val channelIconBaseUrl: String?)
