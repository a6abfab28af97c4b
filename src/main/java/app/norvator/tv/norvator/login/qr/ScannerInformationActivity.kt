/*
 * Shows an information screen for the QR scanner and reports a fixed screen name for analytics;
 * onCreate injects dependencies, inflates the layout, then sets up the toolbar with an up button,
 * a translated title and a background for the content container.
 */
package app.norvator.tv.norvator.login.qr

import analytics.AnalyticsHost
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.norvator.tv.norvator.ExApplication
import base.BaseActivity
import com.obteria.kplus.R
import javax.inject.Inject
import com.obteria.kplus.R.id as ViewIds
import translation.Translator

class ScannerInformationActivity : BaseActivity(), AnalyticsHost {

    @Inject
    override lateinit var translator: Translator

    override fun getScreenName(): String = "scanner_information_page"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before setupToolbar, because reading the lateinit translator before injection
        // throws.
        ExApplication.component.inject(this)
        setContentView(R.layout.scanner_information_layout)
        setupToolbar()
        super.onCreate(savedInstanceState)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.title = translator.translate("sg.ui.action.login.qr")
        // The !! throws if the layout has no view with this id.
        findCachedView(ViewIds.contentContainer)!!.setBackgroundColor(ContextCompat.getColor(this, R.color.background))
    }

    /**
     * Keyed by view id; holds only views that were found.
     */
    private val viewCache = mutableMapOf<Int, View>()

    // Looks a view up once and keeps it for later calls with the same id.
    fun findCachedView(@IdRes id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            // A miss is not stored, so a missing id is searched again on every call.
            if (view != null) viewCache[id] = view
        }
        return view
    }

}
