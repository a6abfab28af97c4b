/*
 * The upsell URL, null when the JSON gives none.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class UpsellResponse(@SerializedName("url") val url: String?)
