/*
 * Any failure of the repository call becomes null, and only the exception's text is logged as a
 * warning, so callers must handle a missing result.
 */
package settings

import android.util.Log
import app.norvator.tv.norvator.model.tvapi.Settings
import data.TvApiRepository

/**
 * The logged-in user's settings, as the TV API keeps them.
 */
class SettingsManager(private val tvApiRepository: TvApiRepository) {
    /** Null when they cannot be had (no session, no network). */
    fun getSettings(): Settings? = try {
        tvApiRepository.settings()
    } catch (e: Exception) {
        Log.w("SettingsManager", "settings not loaded: $e")
        null
    }
}
