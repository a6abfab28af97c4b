/*
 * Changes the language only when the requested code differs from the stored one; the Boolean
 * result lets callers skip reloading when it is unchanged.
 */
package language

import android.content.Context
import locale.LocaleManager

/**
 * Switches the app's language.
 */
class LangHelper(private val context: Context) {
    /** Applies the language and tells whether it differs from the one in use. */
    fun changeLanguage(code: String): Boolean {
        if (LocaleManager.language(context) == code) return false
        LocaleManager.setLanguage(context, code)
        return true
    }
}
