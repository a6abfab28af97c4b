/*
 * Holds the user on an update screen that shows a translated message and a button leading to the
 * app's store listing. On every resume it checks VersionGate against the recreate stamp, and once
 * the check passes it starts ActivitySplash and finishes itself.
 */
package app.norvator.tv.norvator.login

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import app.norvator.tv.norvator.ExApplication
import com.obteria.kplus.activity.ActivitySplash
import com.google.android.material.button.MaterialButton
import com.obteria.kplus.R
import com.obteria.kplus.R.id as ViewIds
import activity.PlainActivity
import analytics.AnalyticsHost
import translation.Translator
import versioning.VersionGate
import javax.inject.Inject

class ForceUpdateActivity : PlainActivity(), AnalyticsHost {
    @Inject
    lateinit var translator: Translator

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first, so translator is set before the texts below are assigned.
        ExApplication.component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.force_update_activity)
        findViewById<MaterialButton>(ViewIds.forceUpdateButton).setOnClickListener { openStoreListing() }
        findViewById<MaterialButton>(ViewIds.forceUpdateButton).text = translator.translate("sg.ui.google.play.link")
        findViewById<TextView>(ViewIds.forceUpdateMessage).text =
            translator.translate("sg.ui.message.forced_update")
    }

    override fun onResume() {
        super.onResume()
        // This check sits in onResume, so it runs again each time the user comes back to this
        // screen, for example from the store listing. While the check fails, the screen stays
        // open.
        if (!VersionGate(ExApplication.recreateStamp).isAllowed(1677078272)) {
            return
        }
        startActivity(Intent(this, ActivitySplash::class.java))
        finish()
    }

    override fun getScreenName(): String = "force_update_page"

    private fun openStoreListing() {
        // The market scheme is tried first. If no activity handles it, ActivityNotFoundException
        // triggers the web URL instead. That fallback call is not itself caught.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_URI + "com.obteria.kplus")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_WEB_URI + "com.obteria.kplus")))
        }
    }

    companion object {
        private const val GOOGLE_PLAY_URI = "market://details?id="
        private const val GOOGLE_PLAY_WEB_URI = "https://play.google.com/store/apps/details?id="
    }
}
