/*
 * The analytics host methods all derive from three hooks that subclasses override: the page name,
 * the parameters and whether the page is tracked.
 */
package translation

import analytics.AnalyticsHost
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.ExApplication

/**
 * A screen with the server's texts (its translator) that reports itself as its page name.
 */
abstract class TranslatableContext : AppCompatActivity(), AnalyticsHost {

    fun getTranslator(): Translator = ExApplication.component.translator()

    abstract fun getPageName(): String

    open fun getAnalyticsParams(): Map<String, String> = emptyMap()

    open fun shouldTrackPage(): Boolean = true

    /**
     * An untracked page reports a blank screen name instead of its page name.
     */
    override fun getScreenName(): String = if (shouldTrackPage()) getPageName() else ""

    override fun hasScreenDetails(): Boolean = getAnalyticsParams().isNotEmpty()

    override fun getScreenDetails(): Map<String, String> = getAnalyticsParams()
}
