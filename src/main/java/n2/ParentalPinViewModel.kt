/*
 * Runs the parental PIN flow as a state machine: the screen sets the starting PinState, then each
 * accepted PIN goes to submitPin. submitPin either moves the state locally (new PIN, confirmation)
 * or calls the TV API through call. call marks the model busy and shows progress before launching,
 * then runs the request on the IO dispatcher. It maps HTTP 403 to an error message and 429 to a
 * lockout countdown; other statuses and network failures become message events. The countdown
 * drives timeCounter, which acceptPin reads to refuse entries while it is above zero, and a
 * successful verify or change stores a session-cache flag that isVerified reads.
 */
package n2

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.parentalControl.PinLockout
import cache.SessionCache
import com.google.gson.Gson
import data.TvApiRepository
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import o2.PinState
import retrofit2.HttpException
import translation.Translator

/**
 * Runs the parental PIN steps against the TV API: a verification, or a change (current PIN, new
 * PIN, its confirmation). A wrong PIN is an error message; too many wrong ones lock entries, and
 * the seconds left count down. A verified PIN stays verified for the session.
 */
class ParentalPinViewModel(
    private val tvApi: TvApiRepository,
    private val sessionCache: SessionCache,
    private val translator: Translator,
) : ViewModel() {

    class MessageEvent(val statusCode: Int, val message: String)

    /** Shows a message that is not about the PIN itself (a server or network failure). */
    class MessageSender {
        fun sendMessage(context: Context, statusCode: Int, message: String) {
            // A positive status is added to the text, e.g. "Error (500)"; network failures use 0
            // and show the message alone.
            Toast.makeText(context, if (statusCode > 0) "$message ($statusCode)" else message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Null until setPinState; pinStateFlow hides that null and hasPendingAction reports it.
     */
    private val pinState = MutableStateFlow<PinState?>(null)
    /**
     * These shared flows keep no replay, so events emitted with no collector are lost; tryEmit
     * fails without blocking when the four-slot buffer is full.
     */
    private val errorMessages = MutableSharedFlow<String>(extraBufferCapacity = 4)
    private val messageEvents = MutableSharedFlow<MessageEvent>(extraBufferCapacity = 4)
    private val timeCounter = MutableStateFlow(0L)
    private val progressVisible = MutableStateFlow(false)
    private val sender = MessageSender()
    /**
     * Set before the request coroutine starts and cleared in its finally block, so acceptPin
     * refuses a second PIN while one is being checked.
     */
    private var busy = false
    private var countdown: Job? = null
    /**
     * Held between steps: the verified current PIN is needed for the change request, and the new
     * PIN for comparing the confirmation.
     */
    private var currentPin = ""
    private var newPin = ""

    fun pinStateFlow(): Flow<PinState> = pinState.filterNotNull()

    fun errorMessageFlow(): Flow<String> = errorMessages

    fun messageEventFlow(): Flow<MessageEvent> = messageEvents

    /** Seconds left until PIN entries are accepted again; 0 when they are. */
    fun timeCounterFlow(): StateFlow<Long> = timeCounter

    fun progressVisibleFlow(): StateFlow<Boolean> = progressVisible

    fun messageSender(): MessageSender = sender

    fun hasPendingAction(): Boolean = pinState.value == null

    fun isBusy(): Boolean = busy

    fun isVerified(): Boolean = sessionCache.get<Boolean>(VERIFIED_KEY) == true

    /** Whether the account has parental control on; when the TV API can't say, the PIN is required. */
    suspend fun isPinRequired(): Boolean = withContext(Dispatchers.IO) {
        // Any failure of the settings request counts as parental control being on.
        runCatching { tvApi.settings().parentalControlEnabled }.getOrDefault(true)
    }

    fun setPinState(state: PinState) {
        pinState.value = state
    }

    /** A PIN is taken when it has four digits or more, no check is running and entries are not locked. */
    fun acceptPin(pin: String): Boolean =
        !busy && timeCounter.value <= 0 && pin.length >= 4 && pin.all(Char::isDigit)

    fun submitPin(pin: String) {
        // States other than the four input steps, including null and both success states, ignore
        // the PIN.
        when (pinState.value) {
            PinState.VERIFY -> call({ tvApi.verifyParentalPin(pin) }) {
                sessionCache.put(VERIFIED_KEY, true)
                pinState.value = PinState.VERIFY_SUCCESSFUL
            }
            // A change first checks the current PIN with the same verify request, and keeps it
            // only once that succeeds.
            PinState.CHANGE -> call({ tvApi.verifyParentalPin(pin) }) {
                currentPin = pin
                pinState.value = PinState.NEW
            }
            // Entering the new PIN needs no request; it is held until the confirmation.
            PinState.NEW -> {
                newPin = pin
                pinState.value = PinState.CONFIRM
            }
            // A different confirmation, e.g. 1234 then 1243, sends the user back to enter the new
            // PIN again.
            PinState.CONFIRM -> if (pin != newPin) {
                pinState.value = PinState.NEW
                errorMessages.tryEmit(translator.translate("sg.ui.parentalcontrol.pin.mismatch"))
            } else {
                // The change is sent with the PIN verified earlier and the confirmed new one.
                call({ tvApi.changeParentalPin(currentPin, pin) }) {
                    // A successful change also counts as verified for the session.
                    sessionCache.put(VERIFIED_KEY, true)
                    pinState.value = PinState.CHANGE_SUCCESSFUL
                }
            }
            else -> Unit
        }
    }

    /** Reads whether entries are locked (for instance by tries on another screen) and counts down if so. */
    fun refresh() {
        viewModelScope.launch {
            // Failures are ignored: the counter keeps its value and no message is shown.
            runCatching { withContext(Dispatchers.IO) { tvApi.parentalPin() } }
                .onSuccess { if (it.lockedSeconds > 0) startCountdown(it.lockedSeconds.toLong()) }
        }
    }

    /** The lockout is shown: no check is in progress any more. */
    fun onTooManyAttempts() {
        progressVisible.value = false
    }

    /**
     * Minutes and zero-padded seconds, e.g. 125 gives 2:05 and 59 gives 0:59.
     */
    fun formatCounter(seconds: Long): String = "%d:%02d".format(seconds / 60, seconds % 60)

    private fun call(request: () -> PinLockout, onSuccess: () -> Unit) {
        // Set on the calling thread before launch, so the flags are up at once instead of when the
        // coroutine first runs.
        busy = true
        progressVisible.value = true
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) { request() }
                // The PinLockout returned on success is not read.
                onSuccess()
            } catch (e: HttpException) {
                when (e.code()) {
                    403 -> errorMessages.tryEmit(translator.translate("sg.ui.pin.status.incorrect"))
                    // 429 means entries are locked; the seconds come from the error body.
                    429 -> startCountdown(lockout(e).lockedSeconds.toLong())
                    else -> messageEvents.tryEmit(MessageEvent(e.code(), translator.translate("sg.ui.error.general")))
                }
            } catch (e: IOException) {
                messageEvents.tryEmit(MessageEvent(0, translator.translate("sg.ui.error.network")))
            } finally {
                busy = false
                progressVisible.value = false
            }
        }
    }

    /**
     * An error body that is missing or not valid JSON gives a default PinLockout instead of an
     * exception.
     */
    private fun lockout(e: HttpException): PinLockout =
        runCatching { Gson().fromJson(e.response()?.errorBody()?.string(), PinLockout::class.java) }.getOrNull() ?: PinLockout()

    private fun startCountdown(seconds: Long) {
        // A running countdown is replaced rather than run alongside, so a new lockout restarts
        // from its own value.
        countdown?.cancel()
        countdown = viewModelScope.launch {
            // Counts e.g. 3, 2, 1, 0 with a second between values and no wait after 0, which lets
            // acceptPin take entries again; a start of 0 only sets 0.
            for (left in seconds downTo 0) {
                timeCounter.value = left
                if (left > 0) delay(1000)
            }
        }
    }

    private companion object {
        /**
         * The session cache key shared by both success paths and isVerified.
         */
        const val VERIFIED_KEY = "parental-pin-verified"
    }
}
