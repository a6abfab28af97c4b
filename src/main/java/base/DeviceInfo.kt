/*
 * Each access reads the values afresh, since nothing is cached in the object, so the system id is
 * looked up in settings every time.
 */
package base

import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * This device as the TV API knows it: its id (the system's Android id, else one made once and kept)
 * and its model.
 */
class DeviceInfo(private val context: Context) {

    /**
     * A UUID is made only when the system id is null; it is stored once under "id" and reused
     * after that.
     */
    val deviceId: String
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: context.getSharedPreferences("device_info", Context.MODE_PRIVATE).let { prefs ->
                prefs.getString("id", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("id", it).apply() }
            }

    val model: String get() = android.os.Build.MODEL ?: ""
}
