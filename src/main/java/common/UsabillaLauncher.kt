/*
 * The progress bar is hidden on both outcomes of the asynchronous load. On success, the form's
 * fragment is added under a fixed tag so it can be found again later. On failure, a translated
 * generic error toast is shown before the screen closes.
 */
package common

import analytics.AnalyticsHost
import android.view.View
import android.widget.Toast
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.settings.usabilla_forms.UsabillaFormActivity
import com.obteria.kplus.R
import com.usabilla.sdk.ubform.FormClient
import com.usabilla.sdk.ubform.Usabilla
import com.usabilla.sdk.ubform.UsabillaFormCallback

/**
 * Loads a feedback form and shows it in the feedback screen's container, with the screen's
 * progress bar shown while it loads; a form that cannot be loaded closes the screen.
 */
object UsabillaLauncher {
    private const val FORM_FRAGMENT_TAG = "formFragmentTag"

    fun showForm(activity: UsabillaFormActivity, usabilla: Usabilla, formId: String, screen: AnalyticsHost) {
        activity.progressBar.visibility = View.VISIBLE
        usabilla.loadFeedbackForm(formId, object : UsabillaFormCallback {
            override fun formLoadSuccess(form: FormClient) {
                activity.progressBar.visibility = View.GONE
                // A form that arrives after the screen started closing is dropped rather than
                // added to a screen that is going away.
                if (activity.isFinishing || activity.isDestroyed) return
                activity.supportFragmentManager.beginTransaction()
                    .add(R.id.usabilla_form_container, form.fragment, FORM_FRAGMENT_TAG)
                    .commit()
                // Analytics is recorded only for forms actually shown, tagged with the form id.
                ExApplication.dependencies.analytics().trackScreenDetails(screen.getScreenName(), mapOf("form_id" to formId))
            }

            override fun formLoadFail() {
                activity.progressBar.visibility = View.GONE
                Toast.makeText(activity, activity.translator.translate("sg.ui.error.generic"), Toast.LENGTH_LONG).show()
                activity.finish()
            }
        })
    }
}
