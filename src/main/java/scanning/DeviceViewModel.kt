/*
 * A scanned code goes into login, which calls onStarted at once on the caller's thread and then
 * runs the blocking TV API call on the IO dispatcher inside viewModelScope. The outcome becomes
 * one value of the private state flow. The screen watches the three public flows, each of which
 * filters that flow for one kind of state. After handling a state the screen calls resetState, so
 * that the same outcome can be shown again.
 */
package scanning

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.DeviceList
import base.DeviceInfo
import com.google.gson.Gson
import data.LoginRequest
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * The QR login: a scanned TV code logs this device in at the TV API. The result is a state the
 * screen shows until it resets it: accepted (the session is this login's), the account's devices when
 * all its places are taken (one is picked to be replaced, and the login runs again in its place), or
 * an error (a translation key and its default text).
 */
class DeviceViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Idle and Accepted are singletons, while the other two are plain classes. Each
     * DevicesToRemove or Error is therefore a new value that the StateFlow always emits, but a
     * second Accepted without a reset in between is dropped as equal.
     */
    private sealed class State {
        object Idle : State()
        object Accepted : State()
        class DevicesToRemove(val qrData: String, val devices: DeviceList) : State()
        class Error(val messageKey: String, val defaultMessage: String?) : State()
    }

    private val state = MutableStateFlow<State>(State.Idle)

    fun acceptedFlow(): Flow<Unit> = state.filterIsInstance<State.Accepted>().map { }

    fun devicesToRemoveFlow(): Flow<Pair<String, DeviceList>> =
        state.filterIsInstance<State.DevicesToRemove>().map { it.qrData to it.devices }

    fun errorFlow(): Flow<Pair<String, String?>> =
        state.filterIsInstance<State.Error>().map { it.messageKey to it.defaultMessage }

    fun resetState() {
        state.value = State.Idle
    }

    fun loginWithQrData(qrData: String, onStarted: () -> Unit) = login(qrData, null, onStarted)

    fun replaceDevice(qrData: String, deviceId: String, onStarted: () -> Unit) = login(qrData, deviceId, onStarted)

    private fun login(qrData: String, replaceDevice: String?, onStarted: () -> Unit) {
        onStarted()
        // The device id is read on the caller's thread, before the coroutine starts.
        val request = LoginRequest(pairingCode = qrData, deviceId = DeviceInfo(getApplication()).deviceId, replaceDevice = replaceDevice)
        viewModelScope.launch {
            state.value = withContext(Dispatchers.IO) {
                try {
                    ExApplication.component.tvApiSession().token = ExApplication.dependencies.tvApi().login(request)
                    State.Accepted
                } catch (e: HttpException) {
                    when (e.code()) {
                        // A 409 keeps the scanned code together with the device list, so
                        // replaceDevice can be called with that same code and the chosen device's
                        // id; the error body is parsed as DeviceList JSON.
                        HTTP_CONFLICT -> State.DevicesToRemove(qrData, Gson().fromJson(e.response()?.errorBody()?.string(), DeviceList::class.java))
                        HTTP_FORBIDDEN -> State.Error("sg.ui.account.qr.invalid", "This code is not valid. Scan the code the TV shows now.")
                        else -> State.Error("sg.ui.error.something.wrong", null)
                    }
                } catch (e: IOException) {
                    State.Error("sg.ui.error.connection", null)
                }
            }
        }
    }

    private companion object {
        const val HTTP_FORBIDDEN = 403
        const val HTTP_CONFLICT = 409
    }
}
