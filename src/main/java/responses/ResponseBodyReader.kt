/*
 * For example, {"message":"Bad code"} gives Bad code, a body that is not such JSON is returned as
 * it is, and an empty body with status 500 gives HTTP 500.
 */
package responses

import com.google.gson.JsonParser
import httpclient.HttpResponse

object ResponseBodyReader {
    /** The "message" of a JSON error body, else the body itself, else the status code. */
    fun readMessage(response: HttpResponse): String {
        val body = response.body?.takeIf { it.isNotBlank() } ?: return "HTTP ${response.code}"
        return try {
            JsonParser.parseString(body).asJsonObject.get("message")?.asString ?: body
        } catch (e: Exception) {
            body
        }
    }
}
