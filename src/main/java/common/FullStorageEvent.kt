/*
 * Holds the storage-full flag as a StateFlow that starts at false; publishing the same value again
 * emits nothing new.
 */
package common

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Whether downloads stopped because the device storage is full.
 */
class FullStorageEvent {
    private val state = MutableStateFlow(false)

    val flow: StateFlow<Boolean> get() = state

    val value: Boolean get() = state.value

    fun publish(full: Boolean) {
        state.value = full
    }
}
