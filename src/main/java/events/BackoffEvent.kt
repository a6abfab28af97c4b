/*
 * Holds the current backoff and its countdown in two state flows: publish starts or ends a
 * backoff, setRemaining feeds the countdown, and observers collect both.
 */
package events

import app.norvator.tv.norvator.model.common.BackoffOSDData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * The server's backoff: how long the app must wait before it calls again, and the seconds that remain.
 * Once the wait has run out the app resumes its calls (with a progress shown) until the backoff is cleared.
 */
class BackoffEvent {
    private val backoff = MutableStateFlow<BackoffOSDData?>(null)
    private val remaining = MutableStateFlow<Long?>(null)

    /** A new backoff to wait out, or null when it is over. */
    fun publish(data: BackoffOSDData?) {
        // The countdown is cleared before the new backoff is set, so a resume left over from the
        // old backoff can't carry into the new one.
        remaining.value = null
        backoff.value = data
    }

    /**
     * As a state flow it does not emit an equal value again, and a new collector gets the current
     * value at once.
     */
    fun backoffFlow(): Flow<BackoffOSDData?> = backoff

    /** True while the calls resume after the wait ran out. */
    fun resumeFlow(): Flow<Boolean> = remaining.map { it == 0L }.distinctUntilChanged()

    fun setRemaining(seconds: Long) {
        remaining.value = seconds
    }
}
