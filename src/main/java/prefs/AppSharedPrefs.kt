/*
 * Flags live in one private preferences file, the language comes from LocaleManager, and the login
 * state comes from the API session's token; listeners registered here hear every change to that
 * file.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import data.TvApiSession
import locale.LocaleManager
import java.util.Locale

/**
 * The TV app's stored user state: the chosen language, whether a user is logged in, and whether
 * the user lets pushed notifications through (the state key that screens' notification blocking
 * follows).
 */
class AppSharedPrefs(private val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The language the user chose in the app, else the device's. */
    fun getLanguageCode(): String = LocaleManager.language(context) ?: Locale.getDefault().language

    /**
     * A new session object is built on every call; the user counts as logged in just when it holds
     * a token.
     */
    fun isLoggedIn(): Boolean = TvApiSession(context).token != null

    /**
     * Listeners compare the changed key with this one to react to the blocking flag.
     */
    fun stateKey(): String = KEY_NOTIFICATIONS

    /**
     * Reads true until a value has been written.
     */
    fun isBlockingEnabled(): Boolean = prefs.getBoolean(KEY_NOTIFICATIONS, true)

    /**
     * apply() updates memory at once and writes to disk in the background.
     */
    fun setBlockingEnabled(enabled: Boolean) = prefs.edit().putBoolean(KEY_NOTIFICATIONS, enabled).apply()

    fun isLocationGranted(): Boolean = prefs.getBoolean(KEY_LOCATION, false)

    /**
     * This only ever sets true; nothing here clears it.
     */
    fun setLocationGranted() = prefs.edit().putBoolean(KEY_LOCATION, true).apply()

    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        prefs.registerOnSharedPreferenceChangeListener(listener)

    fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        prefs.unregisterOnSharedPreferenceChangeListener(listener)

    private companion object {
        const val PREFS = "app_prefs"
        const val KEY_NOTIFICATIONS = "notifications_enabled"
        const val KEY_LOCATION = "location_granted"
    }
}
