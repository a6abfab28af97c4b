/*
 * Shared stream of download progress maps; replay 1 hands each new collector the latest map at
 * once.
 */
package common

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Progress of the running downloads, in percent by download id.
 */
class DownloadProgressEvent {
    private val flow = MutableSharedFlow<Map<String, Int>>(replay = 1)

    val progress: SharedFlow<Map<String, Int>> get() = flow

    suspend fun emit(progress: Map<String, Int>) = flow.emit(progress)
}
