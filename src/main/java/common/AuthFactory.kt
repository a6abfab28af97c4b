package common

import analytics.AnalyticsTracker
import app.norvator.tv.norvator.ExApplication

/** The login screens' analytics. */
object AuthFactory {
    fun getAuthManager(): AnalyticsTracker = ExApplication.dependencies.analyticsTracker
}
