/*
 * Builds the app's dialogs and a tooltip popup. The show methods open them at once, while the
 * create methods only build the dialog and leave showing it to the caller. Texts come from the
 * app's translator or from Android resources. Most dialogs can't be cancelled, so they close only
 * through their button.
 */
package dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.obteria.kplus.R

object DialogHelper {
    /** A message dialog that runs the action when it is confirmed; it can't be cancelled. */
    fun showDialog(activity: Activity, action: Runnable) {
        // A finishing activity gets no dialog, and the action then never runs.
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(R.string.tv_player_session_ended)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> action.run() }
            .show()
    }

    /** Asks to remove the named device from the account; the listener runs when it is confirmed. */
    fun showRemoveDeviceDialog(context: android.content.Context, deviceName: String, listener: android.content.DialogInterface.OnClickListener) {
        val translator = app.norvator.tv.norvator.ExApplication.component.translator()
        AlertDialog.Builder(context)
            .setTitle(translator.translate("sg.ui.devices.remove"))
            .setMessage(deviceName)
            .setPositiveButton(translator.translate("sg.ui.action.ok"), listener)
            .setNegativeButton(translator.translate("sg.ui.action.cancel"), null)
            .show()
    }

    /** Tells that the device storage is full; [onRetry] runs when the user retries. It can't be cancelled. */
    fun createRetryDialog(activity: Activity, onRetry: () -> Unit): AlertDialog {
        // Built but not shown; the caller shows it and can keep the instance to dismiss it.
        val translator = app.norvator.tv.norvator.ExApplication.component.translator()
        return AlertDialog.Builder(activity)
            .setMessage(translator.translate("sg.ui.download.error.storage.full"))
            .setCancelable(false)
            .setPositiveButton(translator.translate("sg.ui.action.retry")) { _, _ -> onRetry() }
            .create()
    }

    /** A plain message that can't be cancelled, e.g. the backoff countdown; null when the screen is closing. */
    fun createMessageDialog(activity: Activity, message: String): AlertDialog? {
        // Callers must handle null. The dialog has no button and can't be cancelled, so it stays
        // open until the caller dismisses it.
        if (activity.isFinishing) return null
        return AlertDialog.Builder(activity).setMessage(message).setCancelable(false).create()
    }

    /** A message (with a title when given) that runs [positiveListener] when it is confirmed; it can't be cancelled. */
    fun showMessageDialog(activity: Activity, message: String, title: String?, positiveListener: () -> Unit) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> positiveListener() }
            .show()
    }

    /** A message with a title, closed by OK; nothing when one is already shown. */
    fun showDialog(context: android.content.Context, isDialogShown: Boolean = false, titleText: String?, messageText: String?) {
        // A context that is not an Activity makes the cast null, and null == true is false, so
        // such a context still gets the dialog.
        if (isDialogShown || (context as? Activity)?.isFinishing == true) return
        // The OK button has no listener; it only closes the dialog.
        AlertDialog.Builder(context).setTitle(titleText).setMessage(messageText).setPositiveButton(android.R.string.ok, null).show()
    }

    /** A short message over the anchor, raised by the offset, that goes away by itself. */
    fun showTooltip(anchor: android.view.View, message: String, yOffset: Float) {
        val text = android.widget.TextView(anchor.context).apply {
            this.text = message
            setBackgroundColor(android.graphics.Color.DKGRAY)
            setTextColor(android.graphics.Color.WHITE)
            setPadding(24, 16, 24, 16)
        }
        val popup = android.widget.PopupWindow(text, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        // The anchor only lends its window. With CENTER the popup is placed from the window's
        // center, so a yOffset of 120.7 becomes -120 and lifts the popup 120 px.
        popup.showAtLocation(anchor, android.view.Gravity.CENTER, 0, -yOffset.toInt())
        // Dismissed 2000 ms later through the anchor's queue. A second tooltip opens its own popup
        // and does not replace this one.
        anchor.postDelayed({ popup.dismiss() }, 2000)
    }
}
