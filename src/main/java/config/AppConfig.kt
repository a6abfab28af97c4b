/*
 * Reads app settings from resources (the name, feedback form id and splash timeout) again on each
 * call, and asks the lambda each time whether startup has finished.
 */
package config

import android.content.Context
import com.obteria.kplus.R

/**
 * The app's own settings: its name and whether its start is done.
 */
class AppConfig(private val context: Context, private val initialized: () -> Boolean) {
    fun isInitialized(): Boolean = initialized()

    fun appName(): String = context.getString(R.string.app_name)

    /** The feedback form the feedback screen shows. */
    fun usabillaFormId(): String = context.getString(R.string.usabilla_form_id)

    /** How long the splash ad stays before the app goes on. */
    val adsSplashTimeoutSeconds: Long get() = context.resources.getInteger(R.integer.ads_splash_timeout_seconds).toLong()
}
