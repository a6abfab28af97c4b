/*
 * Serializable record of one device on the account, mapped to JSON keys by Gson; lastActivity is
 * mutable and defaults to -1.
 */
package app.norvator.tv.norvator.model.logged_device

import app.norvator.tv.norvator.model.tvapi.DeviceType

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LoggedDevice(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String?,
    @SerializedName("type")
    val type: DeviceType,
    @SerializedName("lastactivity")
    var lastActivity: Long = -1L
) : Serializable
