package utils

import analytics.AnalyticsHost
import android.content.Context
import base.BaseActivity

/** The page id (screen name) of the screen this context is, empty for one that reports none. */
fun Context.currentPageId(): String = when (this) {
    is AnalyticsHost -> getScreenName()
    is BaseActivity -> getScreenName()
    else -> ""
}
