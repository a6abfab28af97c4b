package tv.norvator.htmlapp

import android.content.Context

import java.util.Random

object DeviceId {
    /** The prefix for the device ID. */
    const val DEVICE_ID_PREFIX = "androidstb."

    /** Gets device ID and if it is not available creates it. */
    fun getDeviceId(ctx: Context): String {
        val sp = SharedPrefs.get(ctx)
        var deviceId = sp.getString("deviceId", null)
        // Only generated once; later calls return the stored value, so the ID stays stable until
        // app data is cleared.
        if (deviceId == null) {
            deviceId = createDeviceId(DEVICE_ID_PREFIX)
            sp.edit().putString("deviceId", deviceId).apply()
        }

        return deviceId
    }

    /** Creates a random device ID with the specified prefix. */
    fun createDeviceId(prefix: String): String {
        val r = Random()
        // Base 36 of a Long is at most 13 digits; the minus sign is dropped, so negative values
        // share the positive form.
        var first = r.nextLong().toString(36).replace("-", "")
        var second = r.nextLong().toString(36).replace("-", "")
        // Left-padding to 13 digits gives a fixed 26-character suffix after the prefix.
        while (first.length < 13)
            first = "0$first"
        while (second.length < 13)
            second = "0$second"

        return prefix + first + second
    }

    /** Replaces the stored device ID. */
    fun setDeviceId(ctx: Context, deviceId: String) {
        SharedPrefs.get(ctx).edit().putString("deviceId", deviceId).apply()
    }
}
