/*
 * Read-only flags fixed at construction, each getter returning its constructor argument; another
 * flavour passes named arguments, e.g. FlavorConstants(loginRequired = true) to require login.
 */
package config

/**
 * Switches that differ between the app's flavours; the defaults are this product's flavour.
 */
class FlavorConstants(
    private val crashlytics: Boolean = true,
    private val consent: Boolean = true,
    private val notificationFilter: Boolean = true,
    private val push: Boolean = true,
    private val pinAllowed: Boolean = true,
    private val loginRequired: Boolean = false,
    private val prefsListener: Boolean = true
) {
    fun isCrashlyticsEnabled() = crashlytics
    fun isConsentEnabled() = consent
    fun isNotificationFilterEnabled() = notificationFilter
    fun isPushEnabled() = push
    fun isPinAllowed() = pinAllowed
    fun isLoginRequired() = loginRequired
    fun isPrefsListenerEnabled() = prefsListener
}
