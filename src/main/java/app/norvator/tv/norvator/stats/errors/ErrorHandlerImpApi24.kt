/*
 * Opens the no-connection screen whenever the default network is lost, using the default-network
 * callback available from API 24. onResumed registers the callback and also checks for an already
 * missing network; onPaused unregisters it, so each onResumed needs a matching onPaused before the
 * next one.
 */
package app.norvator.tv.norvator.stats.errors

import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import androidx.annotation.RequiresApi
import app.norvator.tv.norvator.ExApplication
import events.BackoffEvent
import common.FullStorageEvent
import translation.Translator
import kotlinx.coroutines.CoroutineScope

@RequiresApi(Build.VERSION_CODES.N)
class ErrorHandlerImpApi24(application: ExApplication, backoffEvent: BackoffEvent, scope: CoroutineScope, translator: Translator, fullStorageEvent: FullStorageEvent, private val connectivityManager: ConnectivityManager) : ErrorHandler(application, backoffEvent, scope, translator, fullStorageEvent) {

    /**
     * Lazy and held in a field so that the same instance is registered and later unregistered.
     */
    private val networkCallback: NetworkCallback by lazy {
        NetworkCallback()
    }

    inner class NetworkCallback : ConnectivityManager.NetworkCallback() {

        /**
         * Because of registerDefaultNetworkCallback, this fires only when the current default
         * network goes away.
         */
        override fun onLost(network: Network) {
            openNoConnectionScreen()
        }

    }

    override fun onResumed() {
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        // No default network at registration time: report the missing connection right away
        if (connectivityManager.activeNetwork == null) {
            openNoConnectionScreen()
        }
    }

    override fun onPaused() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

}
