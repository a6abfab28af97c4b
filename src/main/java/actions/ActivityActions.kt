/*
 * Default screen hooks for a login presenter: both error kinds fall back to one display, and
 * progress updates all go through onProgressChanged, which does nothing unless a screen overrides
 * it.
 */
package actions

import android.app.Activity
import android.widget.Toast
import app.norvator.tv.norvator.ExApplication
import base.BaseActivity

/**
 * What a login presenter asks of its screen: show a refused login (showError), a failed request
 * (showErrorDialog), the progress of a request, and that a request has finished. Screens override
 * what they show differently.
 */
open class ActivityActions(val activity: Activity) {

    /**
     * A BaseActivity handles the refusal itself; any other activity gets a long toast of the
     * translated wrong-credentials text.
     */
    open fun showError() {
        (activity as? BaseActivity)?.onLoginFailed()
            ?: Toast.makeText(activity, ExApplication.component.translator().translate("sg.ui.signin.wrong_username_password"), Toast.LENGTH_LONG).show()
    }

    open fun showErrorDialog() = showError()

    open fun showProgress(show: Boolean) = onProgressChanged(show)

    open fun onProgressChanged(isLoading: Boolean) {}

    open fun onFinish() {}
}
