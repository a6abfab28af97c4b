/*
 * init stores the settings and installs a shared cookie store; reading settings before init
 * throws, and isInitialized lets callers check first.
 */
package player

import android.app.Application
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

/**
 * Process-wide player set-up done once at start: the settings players are built with and the
 * cookie store the streaming requests share.
 */
object PlayerSetup {
    lateinit var settings: PlayerSettings
        private set

    val isInitialized: Boolean get() = ::settings.isInitialized

    fun init(application: Application, settings: PlayerSettings) {
        this.settings = settings
        // Calling init again replaces the settings but keeps whatever cookie handler is already
        // the default.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(CookieManager().apply { setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER) })
        }
    }
}
