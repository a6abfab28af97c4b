/*
 * Login outcome read from "success" or "failure"; Serializable so it can go in extras.
 */
package app.norvator.tv.norvator.model.tvapi_login.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

enum class AuthenticationResult : Serializable {
    @SerializedName("success") SUCCESS,
    @SerializedName("failure") FAILURE
}
