/*
 * Answers a new WebPageTracker over the one StatsProvider on every getWebPageTracker call.
 */
package core

import analytics.WebPageTracker
import store.StatsProvider

/** The app's services that screens reach through ExApplication.getAppServices(). */
class AppServices(private val statsProvider: StatsProvider) {
    fun getWebPageTracker(): WebPageTracker = WebPageTracker(statsProvider)
}
