/*
 * Holds a serializable token and URL pair, built from a JSON object that must carry both string
 * fields.
 */
package app.norvator.tv.norvator.model

import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

data class SubscriptionElement(
    val token: String,
    val url: String
) :
    Serializable {
    companion object {
        @Throws(JSONException::class)
        fun initDefaultSubscriptionElement(tokenObj: JSONObject): SubscriptionElement {
            // getString throws JSONException when a key is missing, so an incomplete object yields
            // no element.
            val token = tokenObj.getString("token")
            val url = tokenObj.getString("url")
            return SubscriptionElement(token, url)
        }
    }
}
