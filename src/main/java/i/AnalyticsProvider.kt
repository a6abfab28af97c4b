package i

import analytics.AnalyticsTracker
import app.norvator.tv.norvator.ExApplication

/** The app's analytics tracker. */
object AnalyticsProvider {
    @JvmStatic
    fun tracker(): AnalyticsTracker = ExApplication.component.dataProvider().analytics()
}
