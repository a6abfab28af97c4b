/*
 * Describes one registered device read from JSON by Gson. The annotations map the JSON keys to the
 * fields, for example "desc" to name. Serializable allows passing it between components.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DeviceEntry(
        @SerializedName("deviceId")
        val id: String,
        @SerializedName("address")
        val address: String,
        @SerializedName("type")
        val deviceType: DeviceType,
        @SerializedName("desc")
        val name: String,
        @SerializedName("model")
        val modelName: String?,
        @SerializedName("lastActivity")
        val lastActivity: String?,
        @SerializedName("removable")
        val removable: Boolean = false
) : Serializable
