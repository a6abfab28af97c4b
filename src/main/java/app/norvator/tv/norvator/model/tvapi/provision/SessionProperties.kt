/*
 * Session section of provisioning, with nullable provision data and brand strings.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

data class SessionProperties(
    @SerializedName("provisionData")
    val provisionData: String?,
    @SerializedName("brand")
    val brand: String?,
)
