/*
 * Shows the app's on-screen messages: a retry snackbar, a dialog guarded against a finishing
 * activity, a GDPR consent dialog that a coroutine awaits as a suspending call, and a raised error
 * snackbar. All labels come from the app's translator.
 */
package common

import android.app.Activity
import com.google.android.material.snackbar.Snackbar
import app.norvator.tv.norvator.ExApplication

object DialogHelper {
    /** A message at the bottom of the screen with a retry action, until the user retries. */
    fun showRetryOsd(activity: Activity, message: String, retryAction: () -> Unit) {
        // The snackbar is attached to the activity's content view; tapping the action dismisses it
        // and runs retryAction.
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
            .setAction(ExApplication.component.translator().translate("sg.ui.action.retry")) { retryAction() }
            .show()
    }

    /** Shows the dialog unless the screen is closing. */
    fun showDialog(activity: Activity, dialog: android.app.AlertDialog?) {
        if (!activity.isFinishing) dialog?.show()
    }

    /**
     * Asks for the consents (GDPR) the app needs before it goes on: configure them, try again, or
     * log out (also when the dialog is cancelled).
     */
    suspend fun showGdprDialog(activity: Activity): core.GdprResult = kotlinx.coroutines.suspendCancellableCoroutine { continuation ->
        val translator = ExApplication.component.translator()
        val dialog = android.app.AlertDialog.Builder(activity)
            .setTitle(translator.translate("sg.ui.gdpr.title"))
            .setMessage(translator.translate("sg.ui.gdpr.required"))
            .setPositiveButton(translator.translate("sg.ui.gdpr.configure")) { _, _ -> continuation.resume(core.GdprResult.Configure) {} }
            .setNeutralButton(translator.translate("sg.ui.action.retry")) { _, _ -> continuation.resume(core.GdprResult.Retry) {} }
            .setNegativeButton(translator.translate("sg.ui.action.logout")) { _, _ -> continuation.resume(core.GdprResult.Logout) {} }
            .setOnCancelListener { continuation.resume(core.GdprResult.Logout) {} }
            .show()
        // Cancelling the awaiting coroutine dismisses the dialog, so it does not stay on screen
        // with nobody left to receive its answer.
        continuation.invokeOnCancellation { dialog.dismiss() }
    }

    /** An error at the bottom of the view, raised by the offset (e.g. above the system bars). */
    fun showErrorSnackbar(view: android.view.View, message: String, offset: Float) {
        // A negative translationY moves the snackbar up: an offset of 48 px draws it 48 px above
        // its normal place.
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).apply { this.view.translationY = -offset }.show()
    }
}
