/*
 * Keeps the chosen language code in private preferences and applies it on demand. It sets the JVM
 * default locale and updates the given context's resource configuration. With nothing stored,
 * attach changes nothing.
 */
package locale

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies the language the user chose in the app (stored under "lang") to the process and to the
 * given context's resources.
 */
object LocaleManager {
    private const val PREFS = "locale"
    private const val KEY = "lang"

    fun language(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)

    fun attach(context: Context) {
        // Without a stored language the system locale stays in use.
        val language = language(context) ?: return
        val locale = Locale(language)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        // The change is made on a copy of the configuration before it is written back through
        // updateConfiguration.
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }

    fun setLanguage(context: Context, language: String) {
        // apply writes to disk later but updates the in-memory preferences at once, so the attach
        // call that follows already reads the new code.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, language).apply()
        attach(context)
    }
}
