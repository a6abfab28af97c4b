/*
 * Pairing reply model holding an error, a secret, an id, a device list and an action code. Every
 * property has a default, so Kotlin emits a no-argument constructor and Gson keeps these defaults
 * for absent keys.
 */
package app.norvator.tv.norvator.model.login

import app.norvator.tv.norvator.model.logged_device.LoggedDevice

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PairHash(
    @SerializedName("error")
    val error: String = "",
    @SerializedName("secret")
    var secret: String = "",
    @SerializedName("id")
    var id: String = "",
    @SerializedName("devices")
    var devices: List<LoggedDevice> = listOf(),
    @SerializedName("action")
    var action: Int = -1
) : Serializable
