package common

import android.app.Activity
import com.google.android.material.snackbar.Snackbar
import app.norvator.tv.norvator.ExApplication

object DialogHelper {
    /** A message at the bottom of the screen with a retry action, until the user retries. */
    fun showRetryOsd(activity: Activity, message: String, retryAction: () -> Unit) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
            .setAction(ExApplication.component.translator().translate("sg.ui.action.retry")) { retryAction() }
            .show()
    }

    /** Shows the dialog unless the screen is closing. */
    fun showDialog(activity: Activity, dialog: android.app.AlertDialog?) {
        if (!activity.isFinishing) dialog?.show()
    }
}
