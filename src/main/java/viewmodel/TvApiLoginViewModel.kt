/*
 * Drives the login screen through three buffered channels that the screen collects as flows:
 * results, retry prompts and device-removal requests. A saved token is checked with a settings
 * call. Form credentials go through run, which stores the token on success; on HTTP 409 it keeps
 * the request in pending and sends the device list parsed from the error body. removeDevice
 * retries the pending request with replaceDevice set. onLoginSucceeded or selectMember finally
 * send LoginSuccess, which says whether a member must still be picked.
 */
package viewmodel

import android.provider.Settings
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.DeviceList
import app.norvator.tv.norvator.model.tvapi_login.login.LoginError
import app.norvator.tv.norvator.model.tvapi_login.login.LoginResult
import app.norvator.tv.norvator.model.tvapi_login.login.LoginSuccess
import com.google.gson.Gson
import data.LoginRequest
import handler.LoginHandler
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * The TV API login of [app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity]: logs in with the
 * saved session or the form's credentials, asks which device to remove when the account's device
 * places are taken, and tells whether a member must be picked next.
 */
class TvApiLoginViewModel : ViewModel() {

    /** A message with the action that tries again. */
    data class RetryOsd(val message: String, val retryAction: () -> Unit)

    /**
     * Getters, not stored values: each access asks the application's graph again.
     */
    private val tvApi get() = ExApplication.dependencies.tvApi()
    private val session get() = ExApplication.component.tvApiSession()
    private val translator get() = ExApplication.component.translator()

    // Channels keep each event until the screen collects it (it collects only while resumed).
    private val results = Channel<LoginResult>(Channel.BUFFERED)
    private val retryOsd = Channel<RetryOsd>(Channel.BUFFERED)
    private val removeDevice = Channel<DeviceList>(Channel.BUFFERED)

    /** The credentials waiting for a device place, while the user picks the device to remove. */
    private var pending: LoginRequest? = null

    fun loginResults(): Flow<LoginResult> = results.receiveAsFlow()

    fun retryOsdEvents(): Flow<RetryOsd> = retryOsd.receiveAsFlow()

    fun removeDeviceRequests(): Flow<DeviceList> = removeDevice.receiveAsFlow()

    /** A saved session that the TV API still accepts logs in; else the login form is needed. */
    fun loginWithSavedSso() {
        viewModelScope.launch {
            // Without a token there is nothing to check, so the result is an error and no request
            // is made.
            if (session.token == null) {
                results.send(LoginError)
                return@launch
            }
            try {
                // Any answer from settings proves the token still works; the response itself is
                // not used.
                withContext(Dispatchers.IO) { tvApi.settings() }
                results.send(LoginSuccess(membersEnabled()))
            } catch (e: IOException) {
                // A network failure keeps the token and offers a retry that reruns this whole
                // check.
                retryOsd.send(RetryOsd(translator.translate("sg.ui.error.network")) { loginWithSavedSso() })
            } catch (e: HttpException) {
                // An HTTP error means the token was refused; clearing it makes the next check fail
                // at once without a request.
                session.token = null
                results.send(LoginError)
            }
        }
    }

    /**
     * Logs in with the form's credentials on this device; onResult gets whether it succeeded, or
     * nothing when a device must be removed first ([removeDeviceRequests]).
     */
    fun login(username: String, password: String, deviceId: String, onResult: (Boolean) -> Unit) {
        run(LoginRequest(username = username, password = password, deviceId = deviceId), onResult)
    }

    /** Logs in again with the waiting credentials, in the place of the given device. */
    fun removeDevice(deviceId: String) {
        // With nothing waiting, for example after handleBackPress, this does nothing.
        val request = pending ?: return
        // Success is reported through onLoginSucceeded; the lambda ignores false, so a failure
        // sends nothing.
        run(request.copy(replaceDevice = deviceId)) { if (it) onLoginSucceeded() }
    }

    private fun run(request: LoginRequest, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                // The token is stored only when login returns. pending is cleared after that, so a
                // successful retry drops the waiting credentials.
                session.token = withContext(Dispatchers.IO) { tvApi.login(request) }
                pending = null
                ExApplication.onLoggedIn()
                onResult(true)
            } catch (e: HttpException) {
                // A 409 means the device places are taken: the request is kept for removeDevice,
                // and the error body is read as the list of devices to choose from.
                if (e.code() == 409) {
                    pending = request
                    removeDevice.send(Gson().fromJson(e.response()?.errorBody()?.string(), DeviceList::class.java))
                } else {
                    // Any other HTTP status reports failure to the caller and leaves pending as it
                    // was.
                    onResult(false)
                }
            } catch (e: IOException) {
                // On a network failure, the retry reruns the same request with the same callback,
                // replaceDevice included.
                retryOsd.send(RetryOsd(translator.translate("sg.ui.error.network")) { run(request, onResult) })
            }
        }
    }

    fun onLoginSucceeded() {
        viewModelScope.launch { results.send(LoginSuccess(membersEnabled())) }
    }

    /** The picked member is the session's; the login is done. */
    fun selectMember(memberId: String) {
        // Written to the session before success is sent; false then says no member pick is needed.
        ExApplication.component.tvApiSession().memberId = memberId
        viewModelScope.launch { results.send(LoginSuccess(false)) }
    }

    /** Back on the device list returns to the login form, dropping the waiting credentials. */
    fun handleBackPress(handler: LoginHandler) {
        // Clearing this first makes a later removeDevice do nothing.
        pending = null
        handler.resetToLogin()
    }

    private suspend fun membersEnabled(): Boolean =
        withContext(Dispatchers.IO) { tvApi.system().parameters?.areMembersEnabled != false }

    companion object {
        /**
         * Falls back to the fixed "android" when the secure setting has no value.
         */
        fun deviceId(context: android.content.Context): String =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "android"
    }
}
