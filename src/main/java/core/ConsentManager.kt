/*
 * Reads the private consent preferences once on init and keeps only entries whose values are
 * Boolean. Before init, granted is empty, and later writes to those preferences aren't seen until
 * init runs again.
 */
package core

import android.app.Application
import android.content.Context

/**
 * Keeps the user's stored consent choices (GDPR) for the parts that may only run with consent.
 */
object ConsentManager {
    private const val PREFS = "consent"

    /** The stored choices, by consent key. */
    var granted: Map<String, Boolean> = emptyMap()
        private set

    fun init(application: Application) {
        granted = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all
            .filterValues { it is Boolean }.mapValues { it.value as Boolean }
    }
}
