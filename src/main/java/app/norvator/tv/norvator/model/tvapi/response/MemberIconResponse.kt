/*
 * A member icon's URL, read from the JSON key "url".
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class MemberIconResponse(@SerializedName("url") val url: String)
