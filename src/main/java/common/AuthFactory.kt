/*
 * Singleton that reaches app-wide dependencies: the analytics tracker, and the TV API session's
 * member id, which resetAuthHeaderData clears.
 */
package common

import analytics.AnalyticsTracker
import app.norvator.tv.norvator.ExApplication

/** The login screens' analytics and the TV API session's member. */
object AuthFactory {
    fun getAuthManager(): AnalyticsTracker = ExApplication.dependencies.analyticsTracker

    fun getInstance(): AuthFactory = this

    /** The TV API calls name no member until one is picked again. */
    fun resetAuthHeaderData() {
        ExApplication.component.tvApiSession().memberId = null
    }
}
