/*
 * Gson maps device-kind strings to these constants, and each alternate spelling reads into the
 * same constant. When writing, only the value string is used.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

enum class DeviceType {
    @SerializedName("iPad") iPad,
    @SerializedName("iPhone") iPhone,
    /**
     * The string web also reads as PC, but PC is written back.
     */
    @SerializedName(value = "PC", alternate = ["web"]) PC,
    @SerializedName(value = "STB", alternate = ["stb"]) STB,
    @SerializedName(value = "AndroidTablet", alternate = ["Android Tablet"]) AndroidTablet,
    @SerializedName(value = "AndroidPhone", alternate = ["Android Phone"]) AndroidPhone,
    @SerializedName("Mirror") Mirror,
    @SerializedName(value = "WindowsMobile", alternate = ["Windows Mobile"]) WindowsMobile,
    @SerializedName(value = "AppleTV", alternate = ["Apple TV"]) AppleTV,
    /**
     * Written as ConnectedTV rather than the constant name CTV, and ctv is also accepted when
     * reading.
     */
    @SerializedName(value = "ConnectedTV", alternate = ["ctv"]) CTV,
    @SerializedName("Unknown") Unknown
}
