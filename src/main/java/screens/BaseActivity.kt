/*
 * Subclasses supply the view model and the tag, and the tag doubles as the page name that tracking
 * and analytics read.
 */
package screens

import android.content.Intent
import android.provider.Settings
import app.norvator.tv.norvator.ExApplication
import translation.TranslatableContext
import viewmodel.ActivityViewModel

/**
 * A screen of the TV app's navigation: named by its tag, with its activity view model; it
 * recreates on resume after a login or language change; the cast button opens the system's
 * cast device picker.
 */
abstract class BaseActivity : TranslatableContext() {
    abstract val viewModel: ActivityViewModel

    abstract val screenTag: String

    /**
     * Read when the activity is built, so a recreated activity holds the stamp current at its
     * creation, and the resume check compares against that.
     */
    private val recreateStamp = ExApplication.recreateStamp

    override fun getPageName(): String = screenTag

    /** Reports the screen once it is set up. */
    fun afterCreate() {
        // Subclasses must call afterCreate themselves; nothing in this class calls it.
        if (shouldTrackPage()) ExApplication.component.tracker().trackScreen(this, getPageName())
    }

    override fun onResume() {
        super.onResume()
        ExApplication.recreateIfStale(this, recreateStamp)
    }

    fun handleCastViewClick() {
        startActivity(Intent(Settings.ACTION_CAST_SETTINGS))
    }
}
