/*
 * Gson model for a list of device entries and, when known, the id of the current device.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class DeviceList(
    @SerializedName("devices") val devices: List<DeviceEntry>,
    @SerializedName("currentDeviceId") val currentDeviceId: String?
)
