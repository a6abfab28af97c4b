/*
 * Each public action either fails at once on a missing number or hands an API call to request.
 * request shows progress, runs the call on one shared background thread and posts the outcome back
 * to the main thread. Sending a code answers onEncryptedMsisdnReady, resending answers
 * onMsisdnEncrypted, and the code check goes through login. After onDestroy, outcomes that arrive
 * are dropped.
 */
package presenters

import actions.ActivityActions
import analytics.AppsFlyerManager
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.login_types.sms.activities.BaseSmsLoginActivity
import config.FlavorConstants
import data.DataProvider
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Executors
import retrofit2.HttpException

/**
 * The SMS and SSO logins at the TV API: the phone number is sent an SMS code (the API answers the
 * number encrypted), the code with the encrypted number logs in. Requests run off the main thread;
 * a successful login becomes the session, the app is told ([ExApplication.onLoggedIn]) and the
 * navigator closes the screen. A refused code is the screen's showError, a failed request its
 * showErrorDialog.
 */
open class LoginPresenter(
    protected val dependencies: DataProvider,
    protected val activityActions: ActivityActions,
    protected val appsFlyerManager: AppsFlyerManager,
    private val navigator: LoginNavigator,
    private val activity: BaseSmsLoginActivity?,
    private val bookmarkChangedSubject: PublishSubject<Unit>?
) {
    /**
     * Built this way, a login emits no bookmark change.
     */
    constructor(dependencies: DataProvider, booleans: FlavorConstants, navigator: LoginNavigator, activity: BaseSmsLoginActivity,
                activityActions: ActivityActions, appsFlyerManager: AppsFlyerManager) :
        this(dependencies, activityActions, appsFlyerManager, navigator, activity, null)

    /**
     * Built this way, each successful login emits one event on the bookmark subject.
     */
    constructor(dependencies: DataProvider, bookmarkChangedSubject: PublishSubject<Unit>, navigator: LoginNavigator, activity: BaseSmsLoginActivity,
                activityActions: ActivityActions, appsFlyerManager: AppsFlyerManager) :
        this(dependencies, activityActions, appsFlyerManager, navigator, activity, bookmarkChangedSubject)

    private val main = Handler(Looper.getMainLooper())
    /**
     * Set by onDestroy; read only inside outcomes posted to the main thread.
     */
    private var destroyed = false

    /** The device's own number (from its SIM, when the app may read it) is offered to the screen. */
    fun start() {
        val context = activityActions.activity
        val granted = context.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED
        // Without the permission or a telephony service, the screen gets an empty string. For
        // example, +12 345 678 901 keeps the digits 12345678901 and passes 345678901.
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        @Suppress("DEPRECATION", "MissingPermission")
        val number = if (granted) telephony?.line1Number.orEmpty() else ""
        // The screen takes the number without its country code.
        activity?.onRawMsisdnReceived(number.filter { it.isDigit() }.takeLast(9))
    }

    /** Sends the SMS code to the number; no number is a failed request. */
    fun onMsisdnEntered(msisdn: String?) {
        // A null number sends nothing and shows the error dialog straight away.
        if (msisdn == null) {
            activityActions.showErrorDialog()
            return
        }
        request({ dependencies.tvApi().sendSmsCode(msisdn) }, { activity?.onEncryptedMsisdnReady(it) }, activityActions::showErrorDialog)
    }

    /** Sends the code again to the number; without one there is nothing to send to. */
    fun resendCode(phoneNumber: String?) {
        if (phoneNumber == null) {
            activityActions.showErrorDialog()
            return
        }
        // This is the same API call as the first sending, but its answer goes to a different
        // screen callback.
        request({ dependencies.tvApi().sendSmsCode(phoneNumber) }, { activity?.onMsisdnEncrypted(it) }, activityActions::showErrorDialog)
    }

    fun authenticate(encryptedMsisdn: String?, code: String) {
        // Without the encrypted number there is nothing to log in with; this shows as a refused
        // code, not as a dialog.
        if (encryptedMsisdn == null) {
            activityActions.showError()
            return
        }
        login { dependencies.tvApi().smsLogin(encryptedMsisdn, code) }
    }

    /** Runs a login call: its token becomes the session; a refused login is the screen's error. */
    protected fun login(call: () -> String) = request(call, { token ->
        ExApplication.component.tvApiSession().token = token
        // The session token is already set when the app is told.
        ExApplication.onLoggedIn()
        appsFlyerManager.trackLogin()
        bookmarkChangedSubject?.onNext(Unit)
        // Closing comes last, after the app, tracking and bookmark listeners have been told.
        navigator.onLoggedIn()
    }, activityActions::showError)

    private fun <T> request(call: () -> T, onSuccess: (T) -> Unit, onError: () -> Unit) {
        // Progress shows on the calling thread before the call is queued.
        activityActions.showProgress(true)
        worker.execute {
            // Only HTTP error responses and I/O failures become null and take the error path; a
            // call that returns null takes it too.
            val result = try {
                call()
            } catch (e: HttpException) {
                null
            } catch (e: java.io.IOException) {
                null
            }
            main.post {
                // After onDestroy nothing runs here: progress stays as it was, and neither
                // callback nor onFinish fires.
                if (destroyed) return@post
                activityActions.showProgress(false)
                if (result == null) onError() else onSuccess(result)
                // onFinish follows either outcome.
                activityActions.onFinish()
            }
        }
    }

    /** A login in a web page (SSO): its first address, the addresses the app handles itself, the one that ends it. */
    open fun getInitialUrl(): String = ""

    /**
     * These defaults suit a presenter with no web login: no address counts as internal or final.
     */
    open fun isInternalUrl(url: String): Boolean = false

    open fun isFinishUrl(url: String): Boolean = false

    open fun onDestroy() {
        // A queued call still runs on the worker; only its posted outcome is ignored.
        destroyed = true
    }

    private companion object {
        /**
         * The thread is a daemon, so it never keeps the process alive. Every presenter instance
         * shares it, so calls from all screens run one at a time in order.
         */
        val worker = Executors.newSingleThreadExecutor { Thread(it, "sms-login").apply { isDaemon = true } }
    }
}
