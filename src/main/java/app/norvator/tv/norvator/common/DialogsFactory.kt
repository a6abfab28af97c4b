/*
 * Builds and shows the app's AlertDialogs and snackbars, taking visible text from translator keys,
 * Android string resources or strings the caller supplies. Three calling styles coexist. Show
 * methods take Runnable or lambda callbacks and return nothing. Create methods return an unshown
 * dialog, or null when the activity is unavailable, for the caller to show. Suspend methods wrap a
 * dialog in suspendCancellableCoroutine and resume with the user's answer, or cancel the coroutine
 * at once when the activity is unavailable. Many dialogs are passed to DialogHelper.attachDialog
 * with their activity before they appear, and several are shown through showDialogOnMain, which
 * posts the show to the main looper.
 */
package app.norvator.tv.norvator.common

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.base.LifecycleActivity
import data.DataProvider
import app.norvator.tv.norvator.ds.providers.Translator
import app.norvator.tv.norvator.model.tvapi.message_queue.response.OsdResponse
import app.norvator.tv.norvator.pvr_variant.PvrVariantActivity
import app.norvator.tv.norvator.recording.RecordChoice
import app.norvator.tv.norvator.stats.errors.ErrorCode
import app.norvator.tv.norvator.stats.errors.ErrorMessages
import app.norvator.tv.norvator.stb.selection.StbSelectionActivity
import app.norvator.tv.norvator.tvapi.view.ChoiceListView
import config.FlavorConstants
import app.norvator.tv.norvator.utils.ui.DialogHelper
import app.norvator.tv.norvator.utils.ui.isUnavailable
import com.google.android.material.snackbar.Snackbar
import com.obteria.kplus.R
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object DialogsFactory {

    /**
     * The getter asks ExApplication.dependencies for the translator on every access; no instance
     * is cached in this object.
     */
    val translator: Translator
        get() = ExApplication.dependencies.translator()

    /**
     * Shorthand used by most builders here; some methods call translator.translate directly
     * instead, with the same effect for a single key.
     */
    private fun translate(key: String): String = translator.translate(key)

    /**
     * Three-way consent choice used by showConsentDialog. createConsentOptions builds the same
     * Allow/Disallow pair without the Configure option.
     */
    private fun consentOptions(): ChoiceOptions<ConsentChoice> =
        ChoiceOptions(
            translate("sg.ui.consent.respect_data.desc"),
            translate("sg.ui.action.allow") to ConsentChoice.AllowConsent,
            translate("sg.ui.action.disallow") to ConsentChoice.DisallowConsent,
            translate("sg.ui.consent.configure") to ConsentChoice.ConfigureConsent
        )

    /**
     * Four recurring schedules offered by showOptionsPicker. RecordChoice.SERIES is not among
     * them; it comes only from showSeriesRecordChoice.
     */
    private fun recordChoiceOptions(): ChoiceOptions<RecordChoice> =
        ChoiceOptions(
            translator.translate("sg.ui.message.record.manual.choice_question"),
            translator.translate("sg.ui.message.record.series.btn_choice.episode") to RecordChoice.SINGLE,
            translator.translate("sg.ui.message.record.manual.daily_choice") to RecordChoice.DAILY,
            translator.translate("sg.ui.message.record.manual.Monday_Friday") to RecordChoice.DAY_MON_FRI,
            translator.translate("sg.ui.pvr.manual.weekly.choice") to RecordChoice.WEEKLY
        )

    /**
     * Builds the choice list placed inside the OSD dialog. A picked choice resumes the
     * continuation with its value, and the dialog's cancel listener is the only path that resumes
     * with an error.
     */
    private fun createChoiceViewInternal(
        response: OsdResponse,
        context: Context,
        dialog: AlertDialog,
        cont: CancellableContinuation<String>
    ): ChoiceListView {
        val osdView = ChoiceListView(context)
        // The view's timeout cancels rather than dismisses, so the cancel listener set in
        // showOsdResponse fires and the caller gets an exception.
        osdView.onTimeout = { dialog.cancel() }
        // A timeout of zero or below leaves the view's own default in place. For example,
        // response.timeout = 10 is copied over, while 0 is ignored.
        response.timeout.takeIf { it > 0 }?.let { osdView.timeout = it }
        response.choices.forEach { choice ->
            osdView.addChoice(translate(choice.label)) {
                // Resume happens before dismiss. A plain dismiss does not call the
                // OnCancelListener, so the continuation is resumed only once for this path.
                cont.resume(choice.value)
                dialog.dismiss()
            }
        }
        return osdView
    }

    /**
     * Suspends until the user picks one of response.choices and returns that choice's value
     * string. Cancelling the dialog by touching outside, pressing back or letting the timeout
     * expire resumes with a bare Exception, so callers must catch it. The context is checked as an
     * Activity, and a non-Activity context is passed to isUnavailable as null.
     */
    suspend fun showOsdResponse(response: OsdResponse, context: Context): String = suspendCancellableCoroutine { continuation ->
        when {
            (context as? Activity).isUnavailable -> continuation.cancel()
            else -> {
                val dialog = AlertDialog.Builder(context)
                    .setTitle(translate(response.label))
                    .create()
                dialog.setCanceledOnTouchOutside(true)
                // Turns every cancel into a failure of the suspend call, as opposed to a choice
                // click, which resumes normally.
                dialog.setOnCancelListener { continuation.resumeWithException(Exception()) }
                dialog.setView(createChoiceViewInternal(response, context, dialog, continuation))
                dialog.show()
            }
        }
    }

    /**
     * Two-option consent prompt whose description comes from the caller's key; the button labels
     * and their mapping match consentOptions.
     */
    fun createConsentOptions(descriptionKey: String): ChoiceOptions<ConsentChoice> =
        ChoiceOptions(
            translate(descriptionKey),
            translate("sg.ui.action.allow") to ConsentChoice.AllowConsent,
            translate("sg.ui.action.disallow") to ConsentChoice.DisallowConsent
        )

    /**
     * When single is true, the four-option schedule picker is shown. Otherwise the user chooses
     * between one episode (SINGLE) and the whole series (SERIES).
     */
    suspend fun selectRecordChoice(context: Activity, single: Boolean): RecordChoice =
        if (single) showOptionsPicker(context) else showSeriesRecordChoice(context)

    fun createConsentDisabledOptions(): ChoiceOptions<ConsentChoice> =
        ChoiceOptions(
            translate("sg.ui.error.reminder.consent_disabled"),
            translate("sg.ui.error.reminder.consent_disabled.enable") to ConsentChoice.AllowConsent,
            translate("sg.ui.error.reminder.consent_disabled.cancel") to ConsentChoice.DisallowConsent
        )
    
    /**
     * Plain informational dialog with only an OK button and no follow-up action.
     */
    fun showSmartTvLocalConflict(activity: Activity) {
        showMessageDialog(
            activity,
            title = translator.translate("sg.ui.error.pvr.conflict"),
            message = translator.translate("sg.ui.error.smarttv.local_recordings")
        )
    }

    /**
     * Maps the positive button to SINGLE and the negative button to SERIES. The dialog is
     * cancelable by back and by touching outside, but no cancel listener is set, so cancelling
     * does not resume this continuation.
     */
    private suspend fun showSeriesRecordChoice(context: Activity): RecordChoice = suspendCancellableCoroutine { cont ->
        when {
            context.isUnavailable -> cont.cancel()
            else -> {
                val dialog = AlertDialog.Builder(context).create()
                dialog.setTitle(translate("sg.ui.message.record.series.title"))
                dialog.setMessage(translate("sg.ui.message.record.series.text"))
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                // Each button dismisses first and then resumes, so the dialog is gone by the time
                // the caller's code continues.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, translate("sg.ui.message.record.series.btn_choice.episode")) { d, _ ->
                    d.dismiss()
                    cont.resume(RecordChoice.SINGLE)
                }
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, translate("sg.ui.message.record.series.btn_choice.series")) { d, _ ->
                    d.dismiss()
                    cont.resume(RecordChoice.SERIES)
                }

                DialogHelper.attachDialog(context, dialog)
                dialog.show()
            }
        }
    }

    /**
     * The offset lifts the snackbar by that many pixels. For example, offset = 48f sets
     * translationY to -48, which places it 48 px above its normal bottom position. The default of
     * 0 leaves it in place.
     */
    fun showSnackbar(view: View, message: String, offset: Float = 0f) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        val snackBarView = snackbar.view
        snackBarView.translationY = -offset
        snackbar.show()
    }

    /**
     * The builder's show() returns the already visible dialog, and that dialog is what gets
     * attached.
     */
    fun showPlayServicesError(activity: Activity) {
        if (activity.isUnavailable) return
        DialogHelper.attachDialog(activity,
            AlertDialog.Builder(activity).setMessage(translate("sg.ui.error.google_play_services"))
                .setPositiveButton(translator.translate("sg.ui.action.ok")) { d, _ -> d.dismiss() }.show())
    }

    /**
     * Generic one-button message dialog. An empty or whitespace-only title is omitted because of
     * isNotBlank, while only an exactly empty message is omitted. When showCallback is false, the
     * dialog cannot be closed by back or an outside touch, so OK and its runnable are the only way
     * out. The runnable runs before the dialog is dismissed.
     */
    fun showMessageDialog(
        activity: Activity, showCallback: Boolean = true,
        title: String, message: String, runnable: Runnable? = null
    ) {
        if (activity.isUnavailable) return

        val dialog = AlertDialog.Builder(activity).create()
        if (title.isNotBlank())
            dialog.setTitle(title)
        if (message.isNotEmpty())
            dialog.setMessage(message)
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, translator.translate("sg.ui.action.ok")) { d, _ ->
            runnable?.run()
            d.dismiss()
        }

        // Despite its name, showCallback only controls cancelability here. The runnable is tied to
        // the OK button either way.
        dialog.setCancelable(showCallback)
        dialog.setCanceledOnTouchOutside(showCallback)
        DialogHelper.attachDialog(activity, dialog)
        // The dialog is attached here and attached again inside showDialogOnMain just before it is
        // shown.
        showDialogOnMain(activity, dialog)
    }

    /**
     * Passing an empty title drops the title bar, and showCallback = false forces the user to
     * press OK, which runs onOkClick.
     */
    fun showUserBlockedDialog(
        activity: Activity,
        onOkClick: Runnable
    ) {
        showMessageDialog(
            activity,
            showCallback = false,
            title = "",
            message = translate("sg.ui.sso.fatal.user_blocked"),
            runnable = onOkClick
        )
    }

    /**
     * Resolves the title from an Android string resource instead of a translator key, then
     * delegates unchanged.
     */
    fun showMessageWithTitleRes(
        activity: Activity, showCallback: Boolean = true,
        @StringRes title: Int, message: String, runnable: Runnable? = null
    ) = showMessageDialog(
        activity,
        showCallback = showCallback,
        title = activity.getString(title),
        message = message,
        runnable = runnable
    )

    /**
     * Fragment variant of showMessageDialog. Nothing happens when the fragment has no context.
     * Here the title is dropped only when exactly empty, not when it is blank.
     */
    fun showDialog(
        fragment: Fragment, showCallback: Boolean = true,
        title: String, message: String, runnable: Runnable? = null
    ) {
        fragment.context?.let { context ->
            val dialog = AlertDialog.Builder(context).create()
            if (title.isNotEmpty())
                dialog.setTitle(title)
            if (message.isNotEmpty())
                dialog.setMessage(message)
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, translator.translate("sg.ui.action.ok")) { d, _ ->
                runnable?.run()
                d.dismiss()
            }
            // Ties the dialog's life to the fragment by dismissing it when the fragment's
            // lifecycle reaches ON_DESTROY. The observer is never removed in the code shown.
            fragment.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    dialog.dismiss()
                }
            })
            dialog.setCancelable(showCallback)
            dialog.setCanceledOnTouchOutside(showCallback)
            dialog.show()
        }
    }

    /**
     * Dialog with two buttons
     *
     * Positive: [positiveButtonText]
     * Negative: Cancel
     *
     * @param runnablePos Runnable called when the positive button is pressed
     * @param runnableNeg Runnable called when Cancel pressed
     */
    fun showConfirmDialog(
        activity: Activity, showCallback: Boolean = true,
        title: String,
        positiveButtonText: String,
        message: String,
        runnableNeg: Runnable? = null,
        runnablePos: Runnable? = null
    ) {
        if (activity.isUnavailable) return
        val dialog = AlertDialog.Builder(activity).create()
        if (title.isNotEmpty()) {
            // Unlike showMessageDialog, title and positiveButtonText are treated as translator
            // keys. The message is displayed as given.
            dialog.setTitle(translator.translate(title))
        }
        if (message.isNotEmpty()) {
            dialog.setMessage(message)
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, translator.translate(positiveButtonText)) { d, _ ->
            runnablePos?.run()
            d.dismiss()
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, translator.translate("sg.ui.action.cancel")) { d, _ ->
            runnableNeg?.run()
            d.dismiss()
        }
        // When showCallback is false, the dialog can only be closed by one of its two buttons, so
        // exactly one of the runnables runs.
        dialog.setCancelable(showCallback)
        dialog.setCanceledOnTouchOutside(showCallback)
        DialogHelper.attachDialog(activity, dialog)
        showDialogOnMain(activity, dialog)
    }

    /**
     * Suspends until a consent option is chosen. The continuation is handed to
     * DialogViewBuilder.build together with the dialog, so the options view is the place that
     * resumes it.
     */
    suspend fun showConsentDialog(context: Activity): ConsentChoice = suspendCancellableCoroutine { continuation ->
        when {
            context.isUnavailable -> continuation.cancel()
            else -> {
                val dialog = AlertDialog.Builder(context).create()
                dialog.setView(DialogViewBuilder.build(context.layoutInflater, dialog, consentOptions(), continuation))
                dialog.setTitle(translate("sg.ui.consent.respect_data"))
                // Back and outside touches are disabled, so the only exit is through one of the
                // three consent options.
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                // Darkens the content behind the dialog more heavily than the default dim.
                dialog.window?.setDimAmount(0.9f)

                DialogHelper.attachDialog(context, dialog)
                dialog.show()
            }
        }
    }

    /**
     * Builder-set buttons close the dialog automatically, so Yes only needs to run onLogout. No
     * calls cancel() rather than dismiss(), which routes it through the OnCancelListener. As a
     * result, No, back and an outside touch all run onCancel.
     */
    fun showLogoutDialog(activity: Activity, onLogout: Runnable, onCancel: Runnable? = null) {
        if (activity.isUnavailable) return
        DialogHelper.attachDialog(
            activity,
            AlertDialog.Builder(activity)
                .setTitle(translate("sg.ui.action.logout"))
                .setMessage(translate("sg.ui.logout.question.desc"))
                .setPositiveButton(translate("sg.ui.action.yes")) { _, _ ->
                    onLogout.run()
                }
                .setNegativeButton(translate("sg.ui.action.no")) { d, _ -> d.cancel() }
                .setOnCancelListener { onCancel?.run() }
                .show()
        )
    }

    /**
     * Returns true for confirm and false for cancel, back or an outside touch. A null message
     * leaves the dialog body empty.
     */
    suspend fun confirmRemoveRecording(context: Activity): Boolean {
        return showYesNoDialog(
            context,
            title = translate("sg.ui.message.record.remove_recording_text"),
            message = null,
            yesText = translate("sg.ui.message.record.remove_recording.btn_choice.confirm"),
            noText = translate("sg.ui.message.record.remove_recording.btn_choice.cancel")
        )
    }

    suspend fun confirmUnschedule(context: Activity): Boolean {
        return showYesNoDialog(
            context,
            title = translate("sg.ui.message.record.series.title"),
            message = translate("sg.ui.message.record.unschedule.text"),
            yesText = translate("sg.ui.message.record.unschedule.btn_choice.unschedule"),
            noText = translate("sg.ui.message.record.unschedule.btn_choice.cancel")
        )
    }

    /**
     * The answer mapping is easy to invert: true means unschedule only, and false means unschedule
     * and also remove. Back or an outside touch also yields false.
     */
    suspend fun confirmUnscheduleRemove(context: Activity): Boolean {
        return showYesNoDialog(
            context,
            title = translate("sg.ui.message.record.series.title"),
            message = translate("sg.ui.message.record.series.unschedule_remove.desc"),
            yesText = translate("sg.ui.message.record.series.unschedule_only"),
            noText = translate("sg.ui.message.record.series.unschedule_remove")
        )
    }

    suspend fun confirmRemoveSeriesRecordings(context: Activity): Boolean {
        return showYesNoDialog(
            context,
            title = translate("sg.ui.message.record.series.title"),
            message = translate("sg.ui.account.npvr.remove_recordings_text"),
            yesText = translate("sg.ui.action.yes.remove"),
            noText = translate("sg.ui.action.cancel")
        )
    }

    /**
     * The availability check is made on the context cast to Activity, and on null when the context
     * is not one. onOkClicked receives the positive click directly, and Cancel calls cancel().
     */
    fun showRemoveDeviceDialog(ctx: Context, deviceName: String, onOkClicked: DialogInterface.OnClickListener) {
        if ((ctx as? Activity).isUnavailable)
            return

        // This overload of translate also receives deviceName, so the device's name can appear in
        // the message.
        val alertDialog = AlertDialog.Builder(ctx)
            .setMessage(translator.translate("sg.ui.device.remove.one", deviceName))
            .setPositiveButton(translator.translate("sg.ui.action.yes"), onOkClicked)
            .setNegativeButton(translator.translate("sg.ui.action.cancel")) { d, _ -> d.cancel() }
            .create()

        // A LifecycleActivity gets the deferred main-thread show with attachment. Any other
        // context is shown immediately on the calling thread without attachment.
        when (ctx) {
            is LifecycleActivity -> showDialogOnMain(ctx, alertDialog)
            else -> alertDialog.show()
        }
    }

    /**
     * One listener serves both buttons, and which identifies the pressed one. For example, the
     * positive button yields true and the negative yields false. Cancelling by back or an outside
     * touch also resumes with false, so false means anything but an explicit yes.
     */
    suspend fun showYesNoDialog(
        context: Activity,
        title: String,
        message: String?,
        yesText: String,
        noText: String
    ): Boolean {
        return suspendCancellableCoroutine { cont ->
            when {
                context.isUnavailable -> cont.cancel()
                else -> {
                    val listener = DialogInterface.OnClickListener { d, which ->
                        d.dismiss()
                        cont.resume(which == AlertDialog.BUTTON_POSITIVE)
                    }
                    val dialog = AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(yesText, listener)
                        .setNegativeButton(noText, listener)
                        .create()
                    DialogHelper.attachDialog(context, dialog)
                    dialog.setCanceledOnTouchOutside(true)
                    dialog.setOnCancelListener { cont.resume(false) }
                    dialog.show()
                }
            }
        }
    }

    ////// Helpers

    suspend fun showOptionsDialog(context: Activity, title: String, options: ChoiceOptions<ConsentChoice>): ConsentChoice {
        return suspendCancellableCoroutine { continuation ->
            when {
                context.isUnavailable -> continuation.cancel()
                else -> {
                    val dialog = AlertDialog.Builder(context).create()
                    dialog.setView(DialogViewBuilder.build(context.layoutInflater, dialog, options, continuation))
                    dialog.setTitle(title)
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)

                    DialogHelper.attachDialog(context, dialog)
                    dialog.show()
                }
            }
        }
    }

    /**
     * OK always runs onOk. The neutral button appears only when buttonText is non-null; it is
     * treated as a translator key and runs secondButtonCallback.
     */
    fun showAlertWithButtons(
        activity: Activity,
        message: String?,
        title: String? = null,
        buttonText: String? = null,
        secondButtonCallback: () -> Unit = { },
        onOk: () -> Unit = { }
    ) {
        if (activity.isUnavailable) return
        val dialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(translate("sg.ui.action.ok")) { d, _ ->
                onOk()
                d.dismiss()
            }.create()

        title?.let {
            dialog.setTitle(it)
        }

        buttonText?.let {
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, translate(it)) { d, _ ->
                secondButtonCallback()
                d.dismiss()
            }
        }

        DialogHelper.attachDialog(activity, dialog)
        dialog.setCanceledOnTouchOutside(true)
        // Back or an outside touch also runs onOk, so the caller cannot tell cancellation apart
        // from pressing OK.
        dialog.setOnCancelListener {
            onOk()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Returns an unshown dialog for the caller to show. The message is the SVOD_MISSING_OFFER
     * error formatted by ErrorMessages. When flavorConstants.showUpsell() is true, an upsell
     * sentence naming the app is appended and a visit-website button wired to onOkClickListener is
     * added. Otherwise Cancel is the only button.
     */
    fun createUpsellDialog(activity: Activity,
                           onOkClickListener: DialogInterface.OnClickListener,
                           onCancelClickListener: DialogInterface.OnClickListener,
                           flavorConstants: FlavorConstants
    ): AlertDialog? {
        if (activity.isUnavailable) return null
        val alertDialog = AlertDialog.Builder(activity)
        var message: CharSequence = ErrorMessages.format(ErrorCode.SVOD_MISSING_OFFER.errorCode, translator.translate("sg.ui.vod.missing_offer"))
        if (flavorConstants.showUpsell()) {
            message = message.toString() + translator.translate("sg.ui.vod.upsell", activity.getString(R.string.app_name))
        }
        alertDialog.setMessage(message)
        if (flavorConstants.showUpsell()) {
            alertDialog.setPositiveButton(translator.translate("sg.ui.action.visit_website"), onOkClickListener)
        }
        alertDialog.setNegativeButton(translator.translate("sg.ui.action.cancel"), onCancelClickListener)

        val dialog = alertDialog.create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        DialogHelper.attachDialog(activity, dialog)

        return dialog
    }

    /**
     * Returns an unshown dialog that is not passed to DialogHelper. Cancel sits in the neutral
     * slot, so only the positive button reaches okListener.
     */
    fun createRemoveSeriesRecordingsDialog(ctx: Activity, okListener: DialogInterface.OnClickListener): AlertDialog? {
        if (ctx.isUnavailable) return null
        return AlertDialog.Builder(ctx)
            .setMessage(translate("sg.ui.message.record.remove_series_recordings"))
            .setTitle(translate("sg.ui.message.record.series.title"))
            .setPositiveButton(translate("sg.ui.action.yes.remove"), okListener)
            .setNeutralButton(translate("sg.ui.action.cancel")) { d, _ -> d.dismiss() }
            .create()
    }

    /**
     * OK is placed in the negative slot and calls onOkClick, while Retry takes the positive slot
     * and hands activity and dp to SubscriptionHelper.retry. The dialog is returned attached but
     * not shown.
     */
    fun createSubscriptionDialog(
        activity: Activity,
        onOkClick: DialogInterface.OnClickListener,
        dp: DataProvider
    ): AlertDialog? {
        return if (activity.isUnavailable) null
        else {
            val dialog = AlertDialog.Builder(activity).create()
            dialog.setMessage(translator.translate("sg.ui.error.subscr.website", activity.getString(R.string.app_name)))
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, translator.translate("sg.ui.action.ok"), onOkClick)
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, translator.translate("sg.ui.action.retry")) { _, _ ->
                SubscriptionHelper.retry(activity, dp)
            }
            DialogHelper.attachDialog(activity, dialog)
            dialog
        }
    }

    /**
     * Returns an unshown, non-cancelable dialog with a translated message key. On a
     * LifecycleActivity, any item emitted by lifecycleEvents(5) dismisses it, and dismissing for
     * any reason disposes that subscription. On other activities, only the caller can dismiss it.
     */
    fun createProgressDialog(activity: Activity, message: String): AlertDialog? {
        if (activity.isUnavailable) return null

        val dialog = AlertDialog.Builder(activity)
            .setMessage(translator.translate(message))
            .setCancelable(false)
            .setOnCancelListener { d -> d.dismiss() }
            .create()
        dialog.setCanceledOnTouchOutside(false)
        var disposable: Disposable? = null
        (activity as? LifecycleActivity)?.lifecycleEvents(5)
            ?.subscribe { dialog.dismiss() }?.let { disposable = it }
        dialog.setOnDismissListener { disposable?.dispose() }
        return dialog
    }

    /**
     * The Retry button merely dismisses. buttonCallback is hooked to the dismiss listener instead,
     * so it runs on every dismissal, including one triggered by a lifecycleEvents(5) emission on a
     * LifecycleActivity.
     */
    fun showRetryDialog(activity: Activity, message: String, buttonCallback: () -> Unit) {
        if (activity.isUnavailable) return

        val dialog = AlertDialog.Builder(activity)
            .setMessage(translator.translate(message))
            .setPositiveButton(translator.translate("sg.ui.action.retry")) { d, _ -> d.dismiss() }
            .setCancelable(false)
            .setOnCancelListener { d -> d.dismiss() }
            .create()
        dialog.setCanceledOnTouchOutside(false)
        var disposable: Disposable? = null
        (activity as? LifecycleActivity)?.lifecycleEvents(5)
            ?.subscribe { dialog.dismiss() }?.let { disposable = it }

        dialog.setOnDismissListener {
            buttonCallback.invoke()
            disposable?.dispose()
        }
        
        dialog.show()
    }

    /**
     * The picker view built by DialogViewBuilder receives the continuation and the four schedule
     * options. Back or an outside touch cancels the dialog and runs onOutsideClick.
     * selectRecordChoice relies on the default no-op.
     */
    private suspend fun showOptionsPicker(
        context: Activity,
        onOutsideClick: () -> Unit = { }
    ): RecordChoice {
        return suspendCancellableCoroutine { cont ->
            when {
                context.isUnavailable -> cont.cancel()
                else -> {
                    val dialog = AlertDialog.Builder(context).create()
                    dialog.setView(DialogViewBuilder.build(context.layoutInflater, dialog, recordChoiceOptions(), cont))
                    dialog.setTitle(translator.translate("sg.ui.pvr.options"))
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    dialog.setOnCancelListener {
                        onOutsideClick()
                    }
                    DialogHelper.attachDialog(context, dialog)
                    dialog.show()
                }
            }
        }
    }

    /**
     * Uses Android string resources rather than translator keys. The button and cancellation both
     * invoke buttonCallback, so the callback runs however the dialog is closed.
     */
    fun showCommunicationError(activity: Activity, buttonCallback: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.communication_error_title))
            .setMessage(activity.getString(R.string.communication_error_message))
            .setPositiveButton(activity.getString(R.string.communication_error_button)) { dialog
                  , _ ->
                buttonCallback.invoke()
                dialog.dismiss()
            }
            .setOnCancelListener { dialog ->
                buttonCallback.invoke()
                dialog.dismiss()
            }
            .create()
            .show()
    }
    
    /**
     * Pressing OK opens PvrVariantActivity from the same activity. Back or an outside touch closes
     * the dialog without opening it.
     */
    fun showChangeToNpvrDialog(activity: Activity) {
        showMessageDialog(
            activity,
            title = translator.translate("sg.ui.error.pvr.conflict"),
            message = translator.translate("sg.ui.pvr.change.to.npvr"),
            runnable = Runnable {
                val intent = Intent(activity, PvrVariantActivity::class.java)
                activity.startActivity(intent)
            }
        )
    }
    
    /**
     * Pressing OK opens StbSelectionActivity, and cancelling skips it, as in
     * showChangeToNpvrDialog.
     */
    fun showSmartTvPvrConflict(activity: Activity) {
        showMessageDialog(
            activity,
            title = translator.translate("sg.ui.error.pvr.conflict"),
            message = translator.translate("sg.ui.pvr.smart_tv.local_recordings"),
            runnable = Runnable {
                val intent = Intent(activity, StbSelectionActivity::class.java)
                activity.startActivity(intent)
            }
        )    
    }

    /**
     * Always posts, even when already on the main thread, so the show happens on a later pass of
     * the main looper. Availability is checked again when the post runs, so a dialog queued before
     * the activity became unavailable is silently not shown.
     */
    fun showDialogOnMain(activity: Activity, dialog: Dialog) {
        Handler(Looper.getMainLooper()).post {
            if (activity.isUnavailable) return@post

            DialogHelper.attachDialog(activity, dialog)
            dialog.show()
        }
    }
}
