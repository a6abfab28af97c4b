/*
 * Records the code-sent and login marketing events into the shared stats under one category, told
 * apart by the event value.
 */
package analytics

import javax.inject.Inject
import javax.inject.Singleton
import store.StatsProvider

/** The app's marketing events (the SMS code sent, a login), kept with the app's stats. */
@Singleton
class AppsFlyerManager @Inject constructor(private val statsProvider: StatsProvider) {
    fun trackSendCode() = statsProvider.record("appsflyer", mapOf("event" to "send_code"))

    fun trackLogin() = statsProvider.record("appsflyer", mapOf("event" to "login"))
}
