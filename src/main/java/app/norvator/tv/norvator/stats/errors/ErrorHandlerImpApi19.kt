package app.norvator.tv.norvator.stats.errors

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.network.NetworkReceiver
import events.BackoffEvent
import kotlinx.coroutines.CoroutineScope
import common.FullStorageEvent
import translation.Translator

/**
 * Error handler that listens to network changes with [NetworkReceiver] and opens the no connection screen
 * when the connection is lost.
 */
class ErrorHandlerImpApi19(
    application: ExApplication,
    backoffEvent: BackoffEvent,
    scope: CoroutineScope,
    translator: Translator,
    fullStorageEvent: FullStorageEvent,
    private val networkReceiver: NetworkReceiver
) : ErrorHandler(application, backoffEvent, scope, translator, fullStorageEvent) {

    /**
     * Only a lost connection (false) acts here; a restored connection is ignored.
     */
    private val connectionCallback = NetworkReceiver.ConnectionCallback {
        if (!it) openNoConnectionScreen()
    }

    /**
     * The callback is registered only between resume and pause, so losing the connection in the
     * background opens no screen.
     */
    override fun onPaused() {
        networkReceiver.removeCallback(connectionCallback)
    }

    override fun onResumed() {
        networkReceiver.addCallback(connectionCallback)
    }
}
