package analytics

import android.app.Activity
import store.StatsProvider

/**
 * Records screen views and their details into the app's stats.
 */
class AnalyticsTracker(private val statsProvider: StatsProvider) {
    fun trackScreen(activity: Activity, screenName: String) {
        statsProvider.record("screen", mapOf("name" to screenName, "activity" to activity.javaClass.simpleName))
    }

    fun trackScreenDetails(screenName: String, details: Map<String, String>) {
        statsProvider.record("screen_details", details + ("name" to screenName))
    }
}
