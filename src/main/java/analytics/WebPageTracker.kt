/*
 * Only the event name is recorded when the page closes; no details go with it.
 */
package analytics

import store.StatsProvider

/** Records that the in-app web page was left. */
class WebPageTracker(private val statsProvider: StatsProvider) {
    fun onWebPageClosed() = statsProvider.record("web_page_closed")
}
