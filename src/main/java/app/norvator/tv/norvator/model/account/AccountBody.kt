/*
 * An account id bound to the JSON field "id", and Serializable for Intents and Bundles.
 */
package app.norvator.tv.norvator.model.account

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AccountBody(@SerializedName("id") val id: String?) : Serializable
