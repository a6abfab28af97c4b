/*
 * Turns backoff, resume and full-storage events into dialogs on the app's currently started
 * activity. Three collectors start in the constructor: the backoff collector shows or clears a
 * countdown notice, the full-storage collector shows a retry dialog, and the resume collector
 * swaps a progress dialog. Lifecycle callbacks set isAppResumed on start and stop, and each dialog
 * is only shown while it is true. Subclasses decide what to do on resume and pause and can call
 * openNoConnectionScreen.
 */
package app.norvator.tv.norvator.stats.errors

import activities.isFinishingOrDestroyed
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.common.BackoffOSDData
import app.norvator.tv.norvator.no_connection.NoConnectionActivity
import app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity
import dialog.DialogHelper
import events.BackoffEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import common.FullStorageEvent
import timer.tickerFlow
import translation.Translator
import utils.ContextUtils
import java.util.concurrent.TimeUnit

/**
 * Base error handler observing the app lifecycle. Shows backoff, retry and progress dialogs on the current activity
 * and opens [NoConnectionActivity] when there is no network connection.
 *
 * Each inheriting class implements the onPaused() and onResumed() methods.
 */
abstract class ErrorHandler(
    val application: ExApplication,
    private val backoffEvent: BackoffEvent,
    private val scope: CoroutineScope,
    private val translator: Translator,
    private val fullStorageEvent: FullStorageEvent,
) : LifecycleEventObserver {

    /**
     * Replaced on every resumeFlow emission: the old one is dismissed first, then a new one may be
     * created.
     */
    protected var progressDialog: AlertDialog? = null

    private var backoffDialog: AlertDialog? = null
    /**
     * Set on ON_START and cleared on ON_STOP, not on resume or pause.
     */
    private var isAppResumed = false
    /**
     * The running countdown, cancelled before a new one starts or when the backoff clears;
     * stopping the app does not cancel it.
     */
    private var countDownJob: Job? = null
    private var fullStorageState: Flow<Boolean> = fullStorageEvent.flow

    init {
        scope.launch {
            backoffEvent.backoffFlow().collect { backoff ->
                if (backoff == null || backoff.backoff < 0L) {
                    countDownJob?.cancel()
                    backoffDialog?.let { dismiss(it) }
                    backoffDialog = null
                } else {
                    // Stays null when no activity is started or the app is stopped, although the
                    // countdown still runs.
                    backoffDialog = showBackoffNoticeDialog(backoff)
                }
            }
        }
        // Observe full storage error and show the retry dialog
        scope.launch {
            fullStorageState.collect {
                // The returned dialog is not kept; its retry action publishes false back to the
                // same event.
                if (it) showRetryDialog()
            }
        }
        observeBackoffChanges()
    }

    private val isOnOfflineScreen: Boolean
        get() = when (val activity = application.currentStartedActivity) {
            is OfflinePlayerActivity -> activity.hasNoConnection()
            is NoConnectionActivity -> true
            else -> false
        }

    /**
     * Dismisses the backoff notice first but leaves backoffDialog set, so later checks may still
     * see it.
     */
    private fun showRetryDialog(): AlertDialog? {
        backoffDialog?.let { dismiss(it) }
        val currentActivity = application.currentStartedActivity ?: return null
        val retryDialog = DialogHelper.createRetryDialog(currentActivity) {
            scope.launch {
                fullStorageEvent.publish(false)
            }
        }
        if (!currentActivity.isFinishingOrDestroyed() && isAppResumed) {
            retryDialog.show()
            return retryDialog
        }
        return null
    }

    private fun showBackoffNoticeDialog(
        backoffResponse: BackoffOSDData,
    ): AlertDialog? {
        backoffDialog?.let { dismiss(it) }
        // With no server message, a fixed translation key is translated instead.
        val message = backoffResponse.message ?: "sg.ui.error.connection.error"
        val translatedMessage: String = translator.translate(message)
        // Started before the activity check, so the remaining time is published even when no
        // dialog can be shown.
        startBackoffTimer(backoffResponse.backoff, translatedMessage)

        val currentActivity = application.currentStartedActivity ?: return null
        val dialog = DialogHelper.createMessageDialog(currentActivity, getMessage(backoffResponse.backoff, translatedMessage))
        if (!currentActivity.isFinishingOrDestroyed() && isAppResumed) {
            dialog?.show()
            // The message view is looked up after show(), because an AlertDialog only builds its
            // views when shown.
            dialog?.findViewById<TextView>(android.R.id.message)?.let {
                it.gravity = Gravity.CENTER
            }
            return dialog
        }
        return null
    }

    /**
     * Builds the message, a newline, then the number, so "Retry" with 30 gives "Retry\n30".
     */
    private fun getMessage(backoffResponse: Long, message: String): String {
        return SpannableStringBuilder().apply {
            val start = length
            append(message)
            setSpan(StyleSpan(Typeface.BOLD), start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            append("\n")
            append(backoffResponse.toString())
        }.toString()
    }

    private fun observeBackoffChanges() {
        scope.launch {
            backoffEvent.resumeFlow()
                .collect { showProgress ->
                    val activityRef = application.currentStartedActivity
                    // Despite its name, this holds whether the current activity is finishing or
                    // destroyed.
                    val isResumed = activityRef.isFinishingOrDestroyed()
                    progressDialog?.let { dismiss(it) }
                    progressDialog = null
                    // A progress dialog is only created while the app is started, the activity is
                    // still live, no backoff notice is showing, and the event asks for progress.
                    if (isAppResumed && !isResumed && backoffDialog?.isShowing != true && showProgress) {
                        val currentActivity = application.currentStartedActivity ?: return@collect
                        progressDialog = ContextUtils.createProgressDialog(currentActivity)
                    }
                }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Start and stop only track visibility; resume and pause go to the subclass.
            Lifecycle.Event.ON_START -> isAppResumed = true
            Lifecycle.Event.ON_RESUME -> onResumed()
            Lifecycle.Event.ON_PAUSE -> onPaused()
            Lifecycle.Event.ON_STOP -> {
                isAppResumed = false
                // The notice is dropped on stop, but the countdown keeps publishing the remaining
                // time.
                backoffDialog?.let { dismiss(it) }
                backoffDialog = null
            }
            else -> { /* Nothing to do */
            }
        }
    }

    abstract fun onResumed()

    abstract fun onPaused()

    /**
     * If there is no current activity, or it is finishing or destroyed, the dialog is left alone.
     */
    private fun dismiss(dialog: AlertDialog) {
        application.currentStartedActivity?.let {
            if (!it.isFinishing && !it.isDestroyed) {
                dialog.dismiss()
            }
        }
    }

    private fun updateBackoffTimerText(backoffResponse: Long, message: String, textView: TextView?) {
        textView?.let {
            it.text = getMessage(backoffResponse, message)
        }
    }

    /**
     * Publishes the full backoff first, then backoff minus each tick value. For example, backoff
     * 10 at tick 4 publishes 6 and shows "message\n6".
     */
    private fun startBackoffTimer(backoffResponse: Long, message: String) {
        countDownJob?.cancel()
        countDownJob = scope.launch {
            backoffEvent.setRemaining(backoffResponse)
            tickerFlow(1, TimeUnit.SECONDS, backoffResponse.toInt()).collect {
                backoffEvent.setRemaining(backoffResponse - it)
                try {
                    // Errors while updating the text are swallowed so the countdown keeps
                    // publishing.
                    updateBackoffTimerText(backoffResponse - it, message, backoffDialog?.findViewById(android.R.id.message))
                } catch (e: Exception) {
                   // final swallow
                }
            }
        }
    }

    protected fun openNoConnectionScreen() {
        // Returns early when already on the no-connection screen or an offline player without
        // connection, so the screen does not stack.
        if (isOnOfflineScreen) return
        // Falls back to the application context when no activity is started.
        val context = application.currentStartedActivity ?: application.applicationContext
        NoConnectionActivity.launch(context)
    }
}
