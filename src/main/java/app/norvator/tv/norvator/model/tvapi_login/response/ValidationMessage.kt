/*
 * One validation message from the login API; null when the JSON omits it.
 */
package app.norvator.tv.norvator.model.tvapi_login.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ValidationMessage(@SerializedName("message") val message: String?) : Serializable
