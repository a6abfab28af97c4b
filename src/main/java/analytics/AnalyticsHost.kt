/*
 * Screens implement this to give analytics a name and, optionally, extra details.
 */
package analytics

/**
 * A screen that reports itself to analytics when it resumes.
 */
interface AnalyticsHost {
    fun getScreenName(): String
    fun hasScreenDetails(): Boolean = false
    fun getScreenDetails(): Map<String, String> = emptyMap()
}
