/*
 * Screens implement this so that analytics can report each one under the name pageName returns.
 */
package app.norvator.tv.norvator.analytics.pages

/** A screen with the page name it is reported under. */
interface AnalyticsPage {
    fun pageName(): String
}
